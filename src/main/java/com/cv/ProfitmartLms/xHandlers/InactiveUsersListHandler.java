/*
 * Keeps a static list of TaskModel_inactive_users built from JSON arrays. Each call to
 * setInactiveUserList appends to the list, and clear empties it.
 */
package com.cv.ProfitmartLms.xHandlers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.TaskModel_inactive_users;

public class InactiveUsersListHandler {
    private static ArrayList<TaskModel_inactive_users> inactive_users_list = new ArrayList<>();

    public static void clear() {
        inactive_users_list.clear();
    }

    public static String getLastId_inactive_users_list() {
        // Returns the count as a string; for example, appending 20 and then 15 items gives "35".
        return inactive_users_list.size() + "";
    }

    public static ArrayList<TaskModel_inactive_users> getInactiveUserList() {
        // Returns the live list, not a copy.
        return inactive_users_list;
    }

    public static void setInactiveUserList(JSONArray jArr) {
         for (int i = 0; i < jArr.length(); i++) {
            JSONObject obj = jArr.optJSONObject(i);
            TaskModel_inactive_users taskObj = new TaskModel_inactive_users(obj);

            // Appends without checking for duplicates.
            inactive_users_list.add(taskObj);

        }
    }
}
