/*
 * Stand-in for GDT action tracking (an ad service that can't be had here): logs each action it
 * would send.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d("GDTAction", "init " + userActionSetId);
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        Log.d("GDTAction", "logAction " + action + " " + params);
    }
}
