/*
 * Holds a notification's title and message, read once from a map's "title" and "body" entries,
 * defaulting to empty text.
 */
package com.cv.ProfitmartLms.fcm;

import java.util.Map;

public class NotificationModel {

    private String title = "";
    private String msg = "";

    public NotificationModel(Map<String, String> data) {
        // Only an absent key gives the empty default; a key present with a null value yields null.
        title = data.containsKey("title") ? data.get("title") : "";
        msg = data.containsKey("body") ? data.get("body") : "";
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

}
