/*
 * Holds one user's login record read from a JSON object, with each field taken by key through
 * StaticMethods and exposed by getters. The share link, manager flag and full name can be changed
 * after construction.
 */
package pojo;

import org.json.JSONObject;

import utils.StaticMethods;

public class LoginModel {
	String userType;
	String userId;
	String password;
	String branchId;
	String shareLink;
	boolean manager;
	String fullname;

	public LoginModel(JSONObject dataObject) {
		this.userType = StaticMethods.getString("usertype", dataObject);
		this.userId = StaticMethods.getString("userid", dataObject);
		this.password = StaticMethods.getString("password", dataObject);
		this.branchId = StaticMethods.getString("branchid", dataObject);
		this.shareLink = StaticMethods.getString("sharelink", dataObject);
		this.manager = StaticMethods.getBoolean("manager", dataObject);
		this.fullname = StaticMethods.getString("fullname", dataObject);
	}

	public String getUserType() {
		return userType;
	}

	public String getUserId() {
		return userId;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getPassword() {
		return password;
	}

	public String getBranchId() {
		// Trims only when read, so the stored value keeps any surrounding spaces.
		return branchId.trim();
	}

	public boolean isAdmin() {
		// The comparison ignores case, so "Admin" and "ADMIN" both count. The manager flag is a
		// separate field and does not affect this check.
		return userType.equalsIgnoreCase("admin");
	}

	public boolean isManager() {
		return manager;
	}

	public void setManager(boolean manager) {
		this.manager = manager;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
}
