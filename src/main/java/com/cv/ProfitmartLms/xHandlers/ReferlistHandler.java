package com.cv.ProfitmartLms.xHandlers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.ReferListModel;

import utils.AppException;

public class ReferlistHandler {

    private static ArrayList<ReferListModel> taskList = new ArrayList<>();

    public static void clear() {
        taskList.clear();
    }

    public static String getLastId() {
        if (taskList.size() > 0) {
            ReferListModel task = taskList.get(taskList.size() - 1);
            if (task != null)
                return task.getSl();
        }
        return "0";
    }

    public static ArrayList<ReferListModel> getList() {
        return taskList;
    }


    public static void setTaskList( JSONArray jArr) {
            try {
                 for (int i = 0; i < jArr.length(); i++) {
                    JSONObject obj = jArr.optJSONObject(i);
                    ReferListModel taskObj = new ReferListModel(obj);

                    taskList.add(taskObj);
                 }
            } catch (Exception e) {
                AppException.Print(e);
                }
          }
}
