package selvaBex;

public enum TaskStatus {
	PENDING("Pending", "pending"), CALLBACK("Call Back", "callback"), INPROGRESS("In Process", "followup"), CLOSED(
			"Closed", "complete"), NOT_INTEREST("Not Interested","reject"), EXISTING_CLIENT("Existing Client","existing"), RECENT("Recent",
					"recent"), FUTURE("Future", "future"), PAST("Past", "past"), FOLLOWUP("Followup","followup"), 
					MISCALL("Missed Call", "miscall"), RECEIVED("Received", "received"), RINGING("Ringing", "ringing"), 
					WRONG_NO("Wrong Number", "wrongno");

	public String name = "";
	public String tag = "";

	TaskStatus(String name, String code) {
		this.name = name;
		this.tag = code;
	}

	public static String getTag(String title) {
		String somecode = PENDING.tag;
		for (TaskStatus taskheading : TaskStatus.values()) {
			if (taskheading.name.equalsIgnoreCase(title.trim())) {
				somecode = taskheading.tag;
				break;
			}
		}
		return somecode;
	}

	public static TaskStatus getTaskStatus(String title) {
		TaskStatus taskStatus = PENDING;
		for (TaskStatus eachTaskStatus : TaskStatus.values()) {
			if (eachTaskStatus.name.equalsIgnoreCase(title.trim())) {
				taskStatus = eachTaskStatus;
				break;
			}
		}
		return taskStatus;
	}
	
	public static TaskStatus getTaskStatusFromTag(String tag) {
		TaskStatus taskStatus = PENDING;
		for (TaskStatus eachTaskStatus : TaskStatus.values()) {
			if (eachTaskStatus.tag.equalsIgnoreCase(tag.trim())) {
				taskStatus = eachTaskStatus;
				break;
			}
		}		
		return taskStatus;
	}
		
}
