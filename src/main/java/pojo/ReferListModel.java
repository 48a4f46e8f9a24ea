/*
 * Holds one referral record read from seven JSON keys, and its getters turn blank values into a
 * placeholder for display.
 */
package pojo;

import android.text.TextUtils;

import org.json.JSONObject;

import utils.AppException;
import utils.StaticMethods;

public class ReferListModel {
	private String sl = "";
	private String mobile = "";
	private String email = "";
	private String name = "";
	private String status = "";
	private String created = "";
	private String branch = "";

	public ReferListModel(JSONObject dataObject) {
		// Reading stops at the first exception, which goes to AppException.Print, and later fields
		// keep their empty default.
		try {
			sl = StaticMethods.getString("sl", dataObject);
			mobile = StaticMethods.getString("mobile", dataObject);
			email = StaticMethods.getString("email", dataObject);
			name = StaticMethods.getString("name", dataObject);
			status = StaticMethods.getString("status", dataObject);
			created = StaticMethods.getString("created", dataObject);
			branch = StaticMethods.getString("branch", dataObject);
		} catch (Exception e) {
			AppException.Print(e);
		}
	}

	/**
	 * Unlike the other getters, returns the value as stored, even when it is empty.
	 */
	public String getSl() {
		return sl;
	}

	public String getMobile() {
		// Trim is used only for the test: " " gives "--", while " 555 " is returned with its
		// spaces.
		return TextUtils.isEmpty(mobile.trim()) ? "--" : mobile;
	}

	public String getEmail() {
		return TextUtils.isEmpty(email.trim()) ? "--" : email;
	}

	public String getName() {
		return TextUtils.isEmpty(name.trim()) ? "--" : name;
	}

	public String getStatus() {
		return TextUtils.isEmpty(status.trim()) ? "--" : status;
	}

	public String getCreated() {
		return TextUtils.isEmpty(created.trim()) ? "--" : created;
	}

	public String getBranch() {
		return TextUtils.isEmpty(branch.trim()) ? "--" : branch;
	}
}
