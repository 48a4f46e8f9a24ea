/*
 * Holds a user's id, contact details, name and last login, read from a JSON object or partly
 * supplied by a caller.
 */
package pojo;

import org.json.JSONObject;

import utils.AppException;
import utils.StaticMethods;

public class UserModel {
	private String uId = "";
	private String email = "";
	private String phone = "";
	private String username = "";
	private String lastlogin = "";
	private String address = "";

	/**
	 * Stores only the id and the phone number, so email, name, last login and address stay empty.
	 */
	public UserModel(String uId, String linkedUID, String phoneNo) {
		this.uId = uId;
		this.phone = phoneNo;
	}

	public UserModel(JSONObject dataObject) {
		try {
			uId = StaticMethods.getString("userid", dataObject);
			phone = StaticMethods.getString("phone", dataObject);
			email = StaticMethods.getString("email", dataObject);
			// The user name comes from the "asigneename" key.
			username = StaticMethods.getString("asigneename", dataObject);
			lastlogin = StaticMethods.getString("lastlogin", dataObject);
			address = StaticMethods.getString("address", dataObject);
		} catch (Exception e) {
			AppException.Print(e);
		}
	}

	public String getuId() {
		return uId;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getUsername() {
		return username;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Returns an empty string on every call, since no location is stored.
	 */
	public String getLocation() {
		return "";
	}
}
