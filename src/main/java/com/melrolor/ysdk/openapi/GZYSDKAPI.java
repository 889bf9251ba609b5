/*
 * Contract through which the game drives the SDK: login, account switching and user lookup, role
 * events, payment and data submission, plus forwarding of the host Activity's lifecycle, activity
 * results, permission results and new intents.
 */
package com.melrolor.ysdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melrolor.sdk.api.bean.Users;

import org.json.JSONObject;

public interface GZYSDKAPI {
    void login(Activity main);
    void exitGame(Activity main);

    Users getUserInfo(Context context);
    void switchAccount();
    void createRole(Context context, JSONObject roleInfo);

    void roleRename(Context context, JSONObject roleInfo);

    void onCreate(Activity main);

    void onStop(Activity main);

    void onResume(Activity main);

    void onPause(Activity main);

    void onDestroy(Activity main);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setResultPermissions(Context context, String[] permissions);

    void handleIntent(Intent intent);

    void onRestart(Activity main);

    void pay(Activity main, JSONObject extras);

    void submitData(Context applicationContext, JSONObject extras);
}
