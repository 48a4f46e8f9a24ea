/*
 * Holds one task location record, built either from a location and a follow-up time or from a JSON
 * object using the same keys as the follow-up record. It formats the location and the task id for
 * display.
 */
package pojo;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

import utils.AppException;
import utils.StaticMethods;

public class LocationModel {
	private String location = "";
	private String followup = "";
	private String taskid = "";
	private String description = "";
	private String project = "";
	private String status = "";

	public LocationModel(String location, String followup) {
		this.location = location;
		this.followup = followup;
	}

	/**
	 * Has no exception handling, so any exception thrown while reading a key reaches the caller
	 * and no object is built.
	 */
	public LocationModel(JSONObject dataObject) {
		location = StaticMethods.getString("location", dataObject).replaceAll("null", "");
		followup = StaticMethods.getString("followuptime", dataObject);
		taskid = StaticMethods.getString("taskid", dataObject);
		description = StaticMethods.getString("desc", dataObject);
		project = StaticMethods.getString("product", dataObject);
		status = StaticMethods.getString("taskstatus", dataObject);
	}

	public String getLocation() {
		String displayText = location;
		try {
			displayText = location.replaceAll("\n", ", ");
		} catch (Exception e) {
			AppException.Print(e);
		}
		return TextUtils.isEmpty(displayText.trim()) ? "Location not detected " + StaticMethods.getEmojiByUnicode(0x1F623) : displayText;
	}

	public String getFollowupTime() {
		return followup;
	}

	public String getTaskid() {
		return taskid;
	}

	/**
	 * Reads the id as a number and pads it to at least five digits with no fraction: "42" gives
	 * "PM00042", and "123456" gives "PM123456".
	 */
	public String getFormatedtaskId() {
		DecimalFormat formatter = new DecimalFormat("#00000");
		double d = StaticMethods.getDouble(taskid);
		return "PM" + formatter.format(d);
	}

	public String getDescription() {
		return description;
	}

	public String getProject() {
		return project;
	}

	public String getStatus() {
		return status;
	}

}
