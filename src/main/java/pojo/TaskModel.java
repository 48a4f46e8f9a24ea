/*
 * Holds one task record built from a JSON object and turns its raw fields into display text. The
 * constructor reads each field by key through StaticMethods and reformats the three timestamps
 * with DateTimeHandler. getAsignDetails reads the logged-in user from UserSession, getTaskStatus
 * maps the status tag to a TaskStatus, and getTotalTime measures from start time to status time.
 * If a read fails in the constructor, the fields after it keep their empty-string defaults.
 */
package pojo;

import com.cv.ProfitmartLms.xHandlers.DateTimeHandler;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

import utils.AppException;
import utils.StaticMethods;
import utils.UserSession;

import selvaBex.TaskStatus;

public class TaskModel implements Serializable {

	private String _taskId = "";
	private String _taskstatus = "";
	private String _callstatus = "";
	private String _clientname = "";
	private String _phone = "";
	private String _email = "";
	private String _city = "";
	private String _address = "";
	private String _cperson = "";
	private String _product = "";
	private String _adminid = "";
	private String _userid = "";
	private String _location = "";
	private String _description = "";
	private String _statustime = "";
	private String _starttime = "";
	private String _createtime = "";
	private String asigneeCity = "";
	private String asigneeEmail = "";
	private String asigneeName = "";
	private String source = "";
	private String ekycstatus = "";

	/**
	 * Not filled from JSON; it stays 0 until setInprogressRecentDelay is called.
	 */
	private int inprogressRecentDelay = 0;

	public TaskModel(JSONObject dataObject) {
		// Any exception in these reads is printed and swallowed, so the object is still built.
		// Fields after the failing read keep "" from their initializers.
		try {
			_taskId = StaticMethods.getString("taskid", dataObject);
			_taskstatus = StaticMethods.getString("taskstatus", dataObject);
			_callstatus = StaticMethods.getString("callstatus", dataObject);
			_clientname = StaticMethods.getString("clientname", dataObject);
			_phone = StaticMethods.getString("phone", dataObject);
			_email = StaticMethods.getString("email", dataObject);
			_city = StaticMethods.getString("city", dataObject);
			// replaceAll removes every occurrence of "null", including inside longer words, e.g.
			// "Annullar Road" becomes "Anar Road".
			_address = StaticMethods.getString("address", dataObject).replaceAll("null", "");
			_cperson = StaticMethods.getString("contactperson", dataObject);
			_product = StaticMethods.getString("product", dataObject);
			_adminid = StaticMethods.getString("adminid", dataObject);
			_userid = StaticMethods.getString("userid", dataObject);
			// Same removal of every "null" substring as for the address.
			_location = StaticMethods.getString("location", dataObject).replaceAll("null", "");
			_description = StaticMethods.getString("desc", dataObject);
			// The timestamps are stored already reformatted by DateTimeHandler, so getTotalTime,
			// getTaskDate and getTaskTime work on these strings, not on the raw JSON values.
			_statustime = DateTimeHandler.getFormattedDateTime(StaticMethods.getString("statustime", dataObject));
			_starttime = DateTimeHandler.getFormattedDateTime(StaticMethods.getString("starttime", dataObject));
			_createtime = DateTimeHandler.getFormattedDateTime(StaticMethods.getString("createtime", dataObject));
			asigneeEmail = StaticMethods.getString("asigneemail", dataObject);
			asigneeCity = StaticMethods.getString("asigneecity", dataObject);
			asigneeName = StaticMethods.getString("asigneename", dataObject);
			source = StaticMethods.getString("source", dataObject);
			ekycstatus = StaticMethods.getString("ekycstatus", dataObject);
		} catch (Exception e) {
			AppException.Print(e);
		}
	}

	// Getter Setter
	public String get_taskId() {
		return _taskId;
	}

	public String getFormatedtaskId() {
		// The pattern gives at least five integer digits with leading zeros and no fraction. For
		// example, an id read as 42 gives "PM00042", and 1234567 gives "PM1234567".
		DecimalFormat formatter = new DecimalFormat("#00000");
		double d = StaticMethods.getDouble(_taskId);
		return "PM" + formatter.format(d);
	}

	public void set_taskId(String _taskId) {
		this._taskId = _taskId;
	}

	public String get_taskstatus() {
		return _taskstatus;
	}

	public void set_taskstatus(String _taskstatus) {
		this._taskstatus = _taskstatus;
	}

	public void set_callstatus(String _callstatus) {
		this._callstatus = _callstatus;
	}

	public String get_clientname() {
		return _clientname;
	}

	public void set_clientname(String _clientname) {
		this._clientname = _clientname;
	}

	public String get_phone() {
		return _phone;
	}

	public void set_phone(String _phone) {
		this._phone = _phone;
	}

	public String get_email() {
		return _email;
	}

	public void set_email(String _email) {
		this._email = _email;
	}

	public String get_city() {
		return _city;
	}

	public void set_city(String _city) {
		this._city = _city;
	}

	public String get_address() {
		return _address;
	}

	public void set_address(String _address) {
		this._address = _address;
	}

	public String get_cperson() {
		return _cperson;
	}

	public void set_cperson(String _cperson) {
		this._cperson = _cperson;
	}

	public String get_product() {
		return _product;
	}

	public void set_product(String _product) {
		this._product = _product;
	}

	public String get_adminid() {
		return _adminid;
	}

	public void set_adminid(String _adminid) {
		this._adminid = _adminid;
	}

	public String get_userid() {
		return _userid;
	}

	public void set_userid(String _userid) {
		this._userid = _userid;
	}

	public String get_location() {
		return _location;
	}

	public void set_location(String _location) {
		this._location = _location;
	}

	public String get_description() {
		return _description;
	}

	public void set_description(String _description) {
		this._description = _description;
	}

	public String get_statustime() {
		return _statustime;
	}

	public void set_statustime(String _statustime) {
		this._statustime = _statustime;
	}

	public String get_starttime() {
		return _starttime;
	}

	public void set_starttime(String _starttime) {
		this._starttime = _starttime;
	}

	public String get_createtime() {
		return _createtime;
	}

	public void set_createtime(String _createtime) {
		this._createtime = _createtime;
	}

	public String getAsigneeCity() {
		return asigneeCity;
	}

	public void setAsigneeCity(String asigneeCity) {
		this.asigneeCity = asigneeCity;
	}

	public String getAsigneeEmail() {
		return asigneeEmail;
	}

	public void setAsigneeEmail(String asigneeEmail) {
		this.asigneeEmail = asigneeEmail;
	}

	public String getAsigneeName() {
		return asigneeName;
	}

	public void setAsigneeName(String asigneeName) {
		this.asigneeName = asigneeName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String strSource) {
		this.source = strSource;
	}

	public boolean isReassigned() {
		// Only the first character is tested, so "@ops" counts as reassigned and "ops@" does not.
		return _callstatus.startsWith("@");
	}

	public String get_callstatus()  {
		// Returns wrapped display text rather than the raw value and upper-cases all of it, e.g.
		// "@ops" gives "(REASSIGNED BY @OPS)". The wrapper is added even when isReassigned is
		// false.
		return ("(Reassigned by " + _callstatus + ")")
				.toUpperCase();
	}

	/**
	 * Get the assignment description of the task, relative to the logged-in user.<br>
	 * <br>
	 * Own task, self assigned - Self<br>
	 * Own task, assigned to another - Name (USERID)<br>
	 * Other's task, self assigned - Self assigned (ADMINID)<br>
	 * Other's task - ADMINID assigned to Name (USERID)
	 */
	public String getAsignDetails() {
		String details;
		// The session user id is compared with the admin id exactly, so ids that differ only in
		// case take the other branch. Ids are upper-cased only in the returned text.
		if (UserSession.getLrm().getUserId().equals(_adminid)) {
			if (_adminid.equals(_userid)) {
				details = "Self";
			} else {
				if (asigneeName.isEmpty()) {
					// With no assignee name, the user id is shown as stored, not upper-cased.
					details = "" + _userid;
				} else {
					details = asigneeName + " (" + _userid.toUpperCase() + ")";
				}
			}
		} else {
			if (_adminid.equals(_userid)) {
				// For example, admin id "ab1" self-assigned and viewed by another user gives "Self
				// assigned (AB1)".
				details = "Self assigned (" + _adminid.toUpperCase() + ")";
			} else {
				details = _adminid.toUpperCase() + " assigned to ";
				if (asigneeName.isEmpty()) {
					details += _userid;
				} else {
					details += asigneeName + " (" + _userid.toUpperCase() + ")";
				}
			}
		}
		return details;
	}

	public TaskStatus getTaskStatus() {
		// Mapping the stored tag is left to TaskStatus; nothing here validates the tag first.
		return TaskStatus.getTaskStatusFromTag(_taskstatus);
	}

	public String getTaskDate() {
		// Both the date and the time come from the start time, not from the create time or the
		// status time.
		return DateTimeHandler.getTaskDate(_starttime);
	}

	public String getTaskTime() {
		return DateTimeHandler.getTaskTime(_starttime);
	}

	public int getInprogressRecentDelay() {
		return inprogressRecentDelay;
	}

	public void setInprogressRecentDelay(int inprogressRecentDelay) {
		this.inprogressRecentDelay = inprogressRecentDelay;
	}

	public String getEkycstatus() {
		return ekycstatus;
	}

	public void setEkycstatus(String strEkycStatus) {
		this.ekycstatus = strEkycStatus;
	}

	public String getTotalTime() {
		try {
			// Both times are parsed with the shared responseSdf. If either fails to parse, the
			// exception is printed and "" is returned below.
			Date dateStart = DateTimeHandler.responseSdf.parse(_starttime);
			Date dateEnd = DateTimeHandler.responseSdf.parse(_statustime);
			long difference = dateEnd.getTime() - dateStart.getTime();
			// An end before the start yields a fixed message plus an emoji from StaticMethods
			// instead of a duration.
			if (difference < 0) {
				return "Advance completed " + StaticMethods.getEmojiByUnicode(0x1F609);
			}
			// Minutes and hours are remainders within the next larger unit, while days is the
			// whole count. For example, 90,060,000 ms gives 1 day, 1 hour and 1 min.
			long minutes = (difference / (1000 * 60)) % 60;
			long hours = (difference / (1000 * 60 * 60)) % 24;
			long days = difference / (1000 * 60 * 60 * 24);
			String strTime = "";
			// Zero units are skipped and counts above one take the plural, so the result ends with
			// a space and is "" for gaps under a minute. For example, 90,060,000 ms gives "1 day 1
			// hour 1 min ".
			if (days > 0) {
				if (days > 1) {
					strTime += days + " days ";
				} else {
					strTime += days + " day ";
				}
			}
			if (hours > 0) {
				if (hours > 1) {
					strTime += hours + " hours ";
				} else {
					strTime += hours + " hour ";
				}
			}
			if (minutes > 0) {
				if (minutes > 1) {
					strTime += minutes + " mins ";
				} else {
					strTime += minutes + " min ";
				}
			}
			return strTime;
		} catch (Exception e) {
			AppException.Print(e);
		}
		return "";
	}

}
