/*
 * Holds one client's account summary read from abbreviated JSON keys, with a getter and a setter
 * for each field. Every value, including the ledger balance and the holding, stays a string
 * exactly as read, and nothing is parsed or checked. The no-argument constructor leaves all six
 * fields empty, to be filled through the setters.
 */
package pojo;

import org.json.JSONObject;

import utils.AppException;
import utils.StaticMethods;

public class TaskModel_inactive_users {

	private String _clientname = "";
	private String _clientcode = "";
	private String _ledgerbal = "";
	private String _holding = "";
	private String _lasttradedate = "";
	private String _mobilenumber = "";

	public TaskModel_inactive_users() {

	}

	public TaskModel_inactive_users(JSONObject dataObject) {
		// Keys map to fields as "clname" to client name, "clcode" to client code, "ledbal" to
		// ledger balance and "hld" to holding. The first exception stops the remaining reads and
		// is passed to AppException.Print.
		try {
			_clientname = StaticMethods.getString("clname", dataObject);
			_clientcode = StaticMethods.getString("clcode", dataObject);
			_ledgerbal = StaticMethods.getString("ledbal", dataObject);
			_holding = StaticMethods.getString("hld", dataObject);
			_lasttradedate = StaticMethods.getString("lasttradedate", dataObject);
			_mobilenumber = StaticMethods.getString("mobilenumber", dataObject);
		} catch (Exception e) {
			AppException.Print(e);
		}
	}

	public String get_clientname() {
		return _clientname;
	}

	public void set_clientname(String _clientname) {
		this._clientname = _clientname;
	}

	public String get_clientcode() {
		return _clientcode;
	}

	public void set_clientcode(String _clientcode) {
		this._clientcode = _clientcode;
	}

	public String get_ledgerbal() {
		return _ledgerbal;
	}

	public void set_ledgerbal(String _ledgerbal) {
		this._ledgerbal = _ledgerbal;
	}

	public String get_holding() {
		return _holding;
	}

	public void set_holding(String _holding) {
		this._holding = _holding;
	}

	public String get_lasttradedate() {
		return _lasttradedate;
	}

	public void set_lasttradedate(String _lasttradedate) {
		this._lasttradedate = _lasttradedate;
	}

	public String get_mobilenumber() {
		return _mobilenumber;
	}

	public void set_mobilenumber(String _mobilenumber) {
		this._mobilenumber = _mobilenumber;
	}
}
