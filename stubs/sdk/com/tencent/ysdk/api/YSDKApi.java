/*
 * Stand-in for Tencent's YSDK (a sign-in and billing service that can't be had here), so that the
 * project's code runs. login signs in this install's account of the platform and answers
 * OnLoginNotify on the main thread; queryUserInfo answers OnRelationNotify with that user; logout
 * ends the session; recharge answers unpaid unless a test calls setRechargePayment.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;

import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK";
    private static Context context;
    private static UserListener userListener;
    private static UserLoginRet session;
    private static Runnable rechargePayment;

    public static void onCreate(Activity activity) {
        context = activity.getApplicationContext();
        Log.d(TAG, "onCreate " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity);
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart " + activity);
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void handleIntent(Intent intent) {
        Log.d(TAG, "handleIntent " + intent);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        Log.d(TAG, "setBuglyListener " + listener);
    }

    /**
     * Signs in the account that this install has on the platform, made on its first login.
     */
    public static void login(ePlatform platform) {
        // Real YSDK sends the user to the QQ or WeChat client to authorize. This stub signs in at
        // once, with a random open id kept per platform.
        SharedPreferences prefs = context.getSharedPreferences("ysdk_standin", Context.MODE_PRIVATE);
        String openId = prefs.getString(platform.name(), null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString(platform.name(), openId).apply();
        }
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        ret.open_id = openId;
        ret.pf = "ysdk_standin-" + platform.name();
        ret.pf_key = UUID.randomUUID().toString();
        ret.access_token = UUID.randomUUID().toString();
        ret.pay_token = UUID.randomUUID().toString();
        session = ret;
        final UserLoginRet answer = new UserLoginRet();
        getLoginRecord(answer);
        post(new Runnable() {
            @Override
            public void run() {
                userListener.OnLoginNotify(answer);
            }
        });
    }

    public static void logout() {
        session = null;
    }

    /**
     * Fills ret with the session; flag 3100 when nobody is signed in.
     */
    public static void getLoginRecord(UserLoginRet ret) {
        if (session == null) {
            ret.flag = 3100;
            ret.platform = ePlatform.None.val();
            return;
        }
        ret.flag = 0;
        ret.platform = session.platform;
        ret.open_id = session.open_id;
        ret.pf = session.pf;
        ret.pf_key = session.pf_key;
        ret.access_token = session.access_token;
        ret.pay_token = session.pay_token;
    }

    public static void queryUserInfo(ePlatform platform) {
        final UserRelationRet ret = new UserRelationRet();
        if (session != null && session.platform == platform.val()) {
            PersonInfo person = new PersonInfo();
            person.openId = session.open_id;
            person.nickName = platform.name() + "-" + session.open_id.substring(0, 6);
            person.userId = platform.name().toLowerCase() + "-" + session.open_id;
            ret.persons.add(person);
        } else {
            ret.flag = 3100;
        }
        post(new Runnable() {
            @Override
            public void run() {
                userListener.OnRelationNotify(ret);
            }
        });
    }

    /**
     * Answers unpaid (payState 1) unless a test set a payment.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, final PayListener listener) {
        // Unlike YSDK, no payment screen opens; the answer depends only on setRechargePayment.
        final PayRet ret = new PayRet();
        ret.payState = rechargePayment != null ? 0 : 1;
        ret.realSaveNum = rechargePayment != null ? Integer.parseInt(saveValue) : 0;
        if (rechargePayment != null) {
            rechargePayment.run();
        }
        ret.extendInfo = ysdkExt;
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /**
     * For a test's own call only: recharge runs payment (the money reaching the game) and answers
     * paid; null, as at start, answers unpaid.
     */
    public static void setRechargePayment(Runnable payment) {
        rechargePayment = payment;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
