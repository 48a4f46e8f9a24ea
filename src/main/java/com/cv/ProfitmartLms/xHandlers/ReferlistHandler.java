/*
 * Holds one static in-memory list of ReferListModel entries built from JSON. setReferList appends
 * to it, clear empties it, and getLastId gives the last entry's sl. getList returns the live list,
 * so callers share and can change it.
 */
package com.cv.ProfitmartLms.xHandlers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.ReferListModel;

import utils.AppException;

public class ReferlistHandler {

    private static ArrayList<ReferListModel> referList = new ArrayList<>();

    public static void clear() {
        referList.clear();
    }

    /**
     * Returns "0" when the list is empty or its last entry is null.
     */
    public static String getLastId() {
        if (referList.size() > 0) {
            ReferListModel refer = referList.get(referList.size() - 1);
            if (refer != null)
                return refer.getSl();
        }
        return "0";
    }

    public static ArrayList<ReferListModel> getList() {
        return referList;
    }


    /**
     * Appends without clearing, so call clear first to replace the list. If an item fails, items
     * added before it stay in the list.
     */
    public static void setReferList( JSONArray jArr) {
            try {
                 for (int i = 0; i < jArr.length(); i++) {
                    JSONObject obj = jArr.optJSONObject(i);
                    ReferListModel referModel = new ReferListModel(obj);

                    referList.add(referModel);
                 }
            } catch (Exception e) {
                AppException.Print(e);
                }
          }
}
