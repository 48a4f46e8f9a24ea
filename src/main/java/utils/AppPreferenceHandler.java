/*
 * Static accessors over the app-wide preference for the saved LRM and four help flags. getLRM
 * gives "" until something is saved. Each help getter reads true until its save method stores
 * false, and nothing here sets a flag back to true, so each tip is shown only once per install
 * unless the data is cleared.
 */
package utils;

import com.cv.ProfitmartLms.xApplication;

import enums.ePrefTag;

public class AppPreferenceHandler {

    public static String getLRM() {
        return xApplication.getPreference().getString(ePrefTag.LRM, "");
    }

    public static void saveLrm(String lrm) {
        xApplication.getPreference().putString(ePrefTag.LRM, lrm);
    }

    // One-time help: true until the tip has been shown once
    public static boolean getShareHelp() {
        return xApplication.getPreference().getBoolean(ePrefTag.SHARE_HELP, true);
    }

    public static void saveShareHelp() {
        xApplication.getPreference().putBoolean(ePrefTag.SHARE_HELP, false);
    }

    public static boolean getChangeTaskHelp() {
        return xApplication.getPreference().getBoolean(ePrefTag.CHANGE_TASK_HELP, true);
    }

    public static void saveChangeTAskHelp() {
        xApplication.getPreference().putBoolean(ePrefTag.CHANGE_TASK_HELP, false);
    }

    public static boolean getDatetimeHelp() {
        return xApplication.getPreference().getBoolean(ePrefTag.DATETIME_HELP, true);
    }

    public static void saveDetetimeHelp() {
        xApplication.getPreference().putBoolean(ePrefTag.DATETIME_HELP, false);
    }

    public static boolean getDescriptionHelp() {
        return xApplication.getPreference().getBoolean(ePrefTag.DESCRIPTION_HELP, true);
    }

    public static void saveDescriptionHelp() {
        xApplication.getPreference().putBoolean(ePrefTag.DESCRIPTION_HELP, false);
    }
}
