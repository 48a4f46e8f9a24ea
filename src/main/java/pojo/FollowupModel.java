/*
 * Holds one follow-up record read from a JSON object and builds display text from it. The
 * constructor copies six keys into strings, and the getters format them on each call.
 */
package pojo;

import android.text.TextUtils;

import org.json.JSONObject;

import utils.AppException;
import utils.StaticMethods;

import selvaBex.TaskStatus;

public class FollowupModel {
	private String followuptime = "";
	private String location = "";
	private String taskid = "";
	private String description = "";
	private String project = "";
	private String status = "";

	public FollowupModel(JSONObject dataObject) {
		// The first exception stops the reads and goes to AppException.Print, and any field not
		// yet assigned stays empty.
		try {
			followuptime = StaticMethods.getString("followuptime", dataObject);
			location = StaticMethods.getString("location", dataObject).replaceAll("null", "");
			taskid = StaticMethods.getString("taskid", dataObject);
			description = StaticMethods.getString("desc", dataObject);
			project = StaticMethods.getString("product", dataObject);
			status = StaticMethods.getString("taskstatus", dataObject);
		} catch (Exception e) {
			AppException.Print(e);
		}
	}

	public String getFollowuptime() {
		return followuptime;
	}

	public String getLocation() {
		String displayText = location;
		try {
			displayText = location.replaceAll("\n", ", ");
		} catch (Exception e) {
			AppException.Print(e);
		}
		// Newlines become ", ", so a two-line "A" and "B" shows as "A, B". Blank text, including
		// text left empty after "null" was removed, shows a fixed notice plus an emoji instead.
		return TextUtils.isEmpty(displayText.trim()) ? "Location not detected " + StaticMethods.getEmojiByUnicode(0x1F623)  : displayText;
	}

	public String getDesc() {
		return description;
	}

	public String getDescWithStatus() {
		String event = "";
		if (!status.isEmpty()) {
			TaskStatus _status = TaskStatus.getTaskStatusFromTag(status);
			// Puts the resolved status name and " : " in front of the description.
			event = _status.name + " : ";
		}
		return event + description;
	}
}
