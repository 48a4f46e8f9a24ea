/*
 * Gives each stored preference a string key, held in the public name field.
 */
package enums;

public enum ePrefTag {

    //@formatter:off
    USER_ID ("user_id"),
    USER_TYPE ("user_type"),
    BASE_URL ("baseurl"),
    PHONE_NO ("phn_number"),
    BRANCH_ID ("branchid"),
    FCM_TOKEN ("fcm_token"),
    LRM ("lrm"),
    SHARE_HELP ("share_help"),
    CHANGE_TASK_HELP ("change_task_help"),
    DATETIME_HELP ("datetime_help"),
    DESCRIPTION_HELP ("description_help");
    //@formatter:on

    public String name;

    ePrefTag(String name) {
        this.name = name;
    }

}
