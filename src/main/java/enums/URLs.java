/*
 * Turns one server base address into a fixed set of endpoint addresses, each made of the base
 * followed directly by a path segment. The constructor stores the base and fills every public
 * field at once, so the fields are ready as soon as an instance exists, and callers read them as
 * plain strings. Nothing is inserted between base and segment, so the base must already end with
 * whatever separator the server expects; for example, base "api/" gives LOGIN "api/Login".
 */
package enums;

public class URLs {

    /**
     * Used only to build the fields below, and final, unlike the endpoint fields, which stay
     * public and writable after construction.
     */
    private final String baseurl;

    public String LOGIN;
    public String USERS;
    public String GETTASKS;
    public String GETLOCATIONS;
    public String DELETE_USER;
    public String CREATE_USER;
    public String ASIGNTASK; // To asign a task to a user
    public String REASIGNTASK; // To Reasign a task to another user
    public String DELETETASK;
    public String CREATEPRODUCT;
    public String PRODUCTS;
    public String FOLLOWUP;
    public String DELETEPRODUCT;
    public String SERVERTIME;
    public String CITIES;
    public String SENDSMS;
    public String SENDEMAIL;
    public String SENDSMSTOCLIENT;
    public String VERSIONCHECK;
    public String MAILSENDTOCLIENT;
    public String UPDATEFCMID;
    public String SEARCH;
    public String INACTIVEUSERS;
    public String ATTENDANCEOPT;
    public String UPDATEATTENDANCE;
    public String ATTENDANCE;
    public String CARDSWIPEDATAS;


    public URLs(String baseurl) {
        this.baseurl = baseurl;
        // Must run here, because until it does every endpoint field is null.
        initializeURL();
    }

    /**
     * Segments are case-sensitive as written: CITIES uses lower-case "cities" while most others
     * are capitalised, and SENDSMS and SENDSMSTOCLIENT point to two different segments.
     */
    private void initializeURL() {
        LOGIN = baseurl + "Login";
        USERS = baseurl + "Users";
        GETTASKS = baseurl + "GetTasks";
        GETLOCATIONS = baseurl + "Locations";
        DELETE_USER = baseurl + "DeleteUser";
        CREATE_USER = baseurl + "CreateUserFragment";
        ASIGNTASK = baseurl + "AsignTask"; // To asign a task to a user
        REASIGNTASK = baseurl + "ReAsignTask"; // To Reasign a task to another user
        DELETETASK = baseurl + "DeleteTask";
        CREATEPRODUCT = baseurl + "CreateProduct";
        PRODUCTS = baseurl + "Products";
        FOLLOWUP = baseurl + "Followup";
        DELETEPRODUCT = baseurl + "DeleteProduct";
        SERVERTIME = baseurl + "ServerTime";
        CITIES = baseurl + "cities";
        SENDSMS = baseurl + "SendSmsToClient";
        SENDEMAIL = baseurl + "SendEmail";
        SENDSMSTOCLIENT = baseurl + "SendSmsToClientNew";
        VERSIONCHECK = baseurl + "VersionCheck";
        MAILSENDTOCLIENT = baseurl + "mailsendtoclient";
        UPDATEFCMID = baseurl + "updatefcm";
        SEARCH = baseurl + "Search";
        INACTIVEUSERS = baseurl + "InactiveUsers";
        ATTENDANCEOPT = baseurl + "AttendanceOpt";
        UPDATEATTENDANCE = baseurl + "UpdateAttendance";
        ATTENDANCE = baseurl + "Attendance";
        CARDSWIPEDATAS = baseurl + "CardSwipeDatas";
    }
}
