/*
 * Caches task models in a static insertion-ordered map from a list key to a list, where keys are
 * compared with task status tags. setTaskList appends parsed JSON to a list while skipping ids it
 * already holds. getList, getLastId and the date-filtering getList overload read those lists.
 * updateTask, reassignTask and deleteTask edit the lists in place, moving a task to the front of
 * the list for its status when that status no longer matches its key.
 */
package com.cv.ProfitmartLms.xHandlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.TaskModel;

import utils.AppException;

import selvaBex.TaskStatus;

public class TaskHandler {

    /**
     * LinkedHashMap keeps keys in first-insertion order; putting an existing key again does not
     * move it.
     */
    private static LinkedHashMap<String, ArrayList<TaskModel>> taskList = new LinkedHashMap<>();

    public static LinkedHashMap<String, ArrayList<TaskModel>> getTaskList() {
        // Returns the live map, so callers can change the cache directly.
        return taskList;
    }

    public static void clear() {
        taskList.clear();
    }

    public static String getLastId(String listKey) {
        // Returns "0" when the list is missing or empty, or when its last entry is null.
        if (taskList.get(listKey) != null && taskList.get(listKey).size() > 0) {
            ArrayList<TaskModel> list = taskList.get(listKey);
            TaskModel task = list.get(list.size() - 1);
            if (task != null)
                return task.get_taskId();
        }
        return "0";
    }

    public static ArrayList<TaskModel> getList(String listKey) {
        // Returns the live list when non-empty, but a fresh list otherwise, so anything added to
        // an empty result is not stored.
        if (taskList.get(listKey) != null && taskList.get(listKey).size() > 0) {
            return taskList.get(listKey);
        } else
            return new ArrayList<>();
    }

    public static void clearTaskList(String listKey) {
        // Empty lists are left in the map; only non-empty ones are removed.
        if (taskList.get(listKey) != null && taskList.get(listKey).size() > 0) {
            taskList.remove(listKey);
        }
    }

    public static void setTaskList(String listKey, JSONArray jArr) {
        try {
            ArrayList<TaskModel> list = taskList.get(listKey);
            if (list == null)
                list = new ArrayList<>();
            // Only ids cached before this call are checked, so an id repeated within jArr itself
            // is added each time.
            ArrayList<String> taskIds = new ArrayList<>();
            for (TaskModel tm : list)
                taskIds.add(tm.get_taskId());
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject obj = jArr.optJSONObject(i);
                TaskModel taskObj = new TaskModel(obj);
                if (!taskIds.contains(taskObj.get_taskId()))
                    list.add(taskObj);

            }
            // The put is needed when the list was newly created above; for an existing key it
            // leaves the map order unchanged.
            taskList.put(listKey, list);
        } catch (Exception e) {
            AppException.Print(e);
        }
    }


    /**
     * Filters the list stored under taskStatus.tag by comparing each task's status date with now;
     * only INPROGRESS and CLOSED are handled, so any other taskStatus returns an empty list.
     */
    public static ArrayList<TaskModel> getList(TaskStatus taskStatus, TaskStatus status) {
        ArrayList<TaskModel> filteredList = new ArrayList<>();
        try {
            if (taskList.get(taskStatus.tag) != null && taskList.get(taskStatus.tag).size() > 0) {
                ArrayList<TaskModel> list = taskList.get(taskStatus.tag);
                Date today = new Date();
                for (TaskModel m : list) {
                    try {
                        switch (taskStatus) {
                            case INPROGRESS: {
                                Date date = DateTimeHandler.getStatusDate(m.get_statustime());
                                // Date.compareTo yields only -1, 0 or 1. For example, a date
                                // before now gives -1, and RECENT then stores a delay of 1, while
                                // a date exactly equal to now stores 0.
                                int diff = date.compareTo(today);
                                if (status == TaskStatus.FUTURE && diff > 0) {
                                    filteredList.add(m);
                                } else if (status == TaskStatus.RECENT && diff <= 0) {
                                    m.setInprogressRecentDelay(Math.abs(diff));
                                    filteredList.add(m);
                                }
                                break;
                            }
                            case CLOSED: {
                                Date date = DateTimeHandler.getStatusDate(m.get_statustime());
                                int diff = date.compareTo(today);
                                // For CLOSED, PAST keeps dates before now and RECENT keeps dates
                                // at or after now.
                                if (status == TaskStatus.PAST && diff < 0) {
                                    filteredList.add(m);
                                } else if (status == TaskStatus.RECENT && diff >= 0) {
                                    filteredList.add(m);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // An exception on one task is printed and only that task is skipped.
                        AppException.Print(e);
                    }
                }
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
        return filteredList;
    }

    public static void updateTask(String listKey, TaskModel mTask) {
        try {
            if (taskList.containsKey(listKey)) {
                ArrayList<TaskModel> list = taskList.get(listKey);
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get_taskId().equals(mTask.get_taskId())) {
                        list.remove(i);
                        // With the status unchanged, the task is put back at its old index;
                        // otherwise it goes to the front of the list keyed by its new status,
                        // which is created when missing.
                        if (mTask.get_taskstatus().equals(listKey))
                            list.add(i, mTask);
                        else {
                            ArrayList<TaskModel> statusList = taskList.get(mTask.get_taskstatus());
                            if (statusList == null)
                                statusList = new ArrayList<>();
                            statusList.add(0, mTask);
                            taskList.put(mTask.get_taskstatus(), statusList);
                        }
                        taskList.put(listKey, list);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Removes the first match from listKey when that key exists, then always puts the task at the
     * front of the PENDING list, even if no match was found.
     */
    public static void reassignTask(String listKey, TaskModel mTask) {
        try {
            if (taskList.containsKey(listKey)) {
                ArrayList<TaskModel> list = taskList.get(listKey);
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get_taskId().equals(mTask.get_taskId())) {
                        list.remove(i);
                        break;
                    }
                }
                taskList.put(listKey, list);
            }
            ArrayList<TaskModel> pendingList = taskList.get(TaskStatus.PENDING.tag);
            if (pendingList == null)
                pendingList = new ArrayList<>();
            pendingList.add(0, mTask);
            taskList.put(TaskStatus.PENDING.tag, pendingList);
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Removes only the first task with this id; nothing happens when the key or the id is absent.
     */
    public static void deleteTask(String listKey, String taskId) {
        try {
            if (taskList.containsKey(listKey)) {
                ArrayList<TaskModel> list = taskList.get(listKey);
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get_taskId().equals(taskId)) {
                        list.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }
}
