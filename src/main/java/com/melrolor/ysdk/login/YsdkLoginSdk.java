/*
 * Bridges the game's login, pay and lifecycle calls between BaseSdk's own account flow and YSDK
 * QQ/WX login. The constructor stores game id, sign and a channel id, starts a config fetch that
 * may launch an update download, and calls initSdk. login() fetches config again and picks a path:
 * BaseSdk's own login screen, a saved QQ/WX record sent straight to the server, a YSDK user-info
 * query when YSDK already holds a record, or the QQ/WX chooser. OnRelationNotify turns YSDK's
 * person data into a UserLogin, and doServerLogin exchanges it for Users, saves it, reports it and
 * shows a slide-in bar with a switch-account button. The chooser and spinner are each guarded by a
 * boolean flag, loginRequested lets one server login go out per request, and the failure paths end
 * in switchAccount, which logs out of YSDK before BaseSdk switches.
 */
package com.melrolor.ysdk.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolor.sdk.api.util.DensityUtils;
import com.melrolor.sdk.api.util.DeviceUtils;
import com.melrolor.sdk.api.util.Logger;
import com.melrolor.sdk.api.util.ResUtil;
import com.melrolor.sdk.api.bean.UserLogin;
import com.melrolor.sdk.api.bean.Users;
import com.melrolor.sdk.api.network.ApiCallback;
import com.melrolor.sdk.api.network.ApiClient;
import com.melrolor.sdk.api.network.JsonCallback;
import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.sdk.api.network.download.DownloadService;
import com.melrolor.sdk.api.ui.BaseSdk;
import com.melrolor.sdk.api.ui.view.MessageInfo;
import com.melrolor.sdk.api.ui.view.RetryDialog;
import com.melrolor.ysdk.openapi.GZYSDK;
import com.melrolor.ysdk.openapi.GZYSDKAPI;
import com.melrolor.ysdk.openapi.GZYSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the GZYSDKAPI the game calls, as LoginDialog's listener for chooser clicks, and as
 * YSDK's user and crash listener once onCreate registers it.
 */
public class YsdkLoginSdk extends BaseSdk implements LoginDialog.LoginListener,
        GZYSDKAPI,BuglyListener,UserListener {

    /**
     * Read from SdkPrefs in the constructor and used only to gate the YSDKApi lifecycle forwards
     * below. It is static, so the most recently constructed instance sets it for all; login and
     * switchAccount read the pref directly instead of this field.
     */
    private static boolean ysdkEnabled;

    /**
     * The QQ/WeChat chooser dialog. It is non-null only between showLoginDialog and
     * dismissLoginDialog.
     */
    private LoginDialog loginDialog;

    /**
     * Guard so that repeated login paths never stack a second chooser dialog. It is cleared only
     * in dismissLoginDialog.
     */
    private boolean loginDialogShowing;

    /**
     * SDK登陆请求发送标识
     */
    private boolean loginRequested;

    /**
     * Spinner shown while a YSDK or server round trip is in flight. It is paired with
     * progressShowing in the same way as loginDialog.
     */
    private LoadingDialog progressDialog;

    /**
     * Set by showProgress and cleared only by dismissProgress. login's success path dismisses the
     * first spinner before some branches call showProgress again, so a stale true here would make
     * those calls do nothing.
     */
    private boolean progressShowing;

    /**
     * @param activity  The Activity getting into SDK
     * @param callback  The GZYSDKCallback to receive SDK events
     * @param game_id   The game id
     * @param channelId The channel id
     * @param sign      The sign stored as gzyx_sign
     */
    public YsdkLoginSdk(Activity activity, GZYSDKCallback callback, String game_id,
                        String channelId, String sign) {
        // BaseSdk is constructed before any pref is written; initSdk runs last, after game id,
        // sign and channel id are stored.
        super(activity, callback);
        //判断是否需要ysdk登录
        ysdkEnabled = SdkPrefs.getInstance().isYsdkEnabled(activity.getApplicationContext());

        // game_id and gzyx_sign are overwritten on every construction, unlike channel_id below,
        // which is filled in only when it is still empty.
        SdkPrefs.getInstance().putString(activity.getApplicationContext(),
                "game_id", game_id);
        SdkPrefs.getInstance().putString(activity.getApplicationContext(), "gzyx_sign", sign);

        // channel_id is chosen once and then kept: first the CHANNEL entry of assets/channel.ini,
        // then the channel_id_value manifest meta-data, then the channelId argument. For example,
        // with no channel.ini and the meta-data present, the meta-data value is stored and
        // channelId is ignored.
        if (ResUtil.isEmpty(SdkPrefs.getInstance().getString(activity.getApplicationContext(),
                "channel_id"))) {
            // 获取channel id
            String default_channel_content = readChannelFromAssets(activity);
            // A null from readChannelFromAssets means channel.ini could not be opened or parsed;
            // an empty string means the file had no CHANNEL key.
            if (!ResUtil.isEmpty(default_channel_content)) {
                SdkPrefs.getInstance().putString(activity.getApplicationContext(),
                        "channel_id", default_channel_content);
            } else {
                default_channel_content = DensityUtils.getMetaData(
                        activity.getApplicationContext(), "channel_id_value");
                if (!ResUtil.isEmpty(default_channel_content)) {
                    SdkPrefs.getInstance().putString(activity.getApplicationContext(),
                            "channel_id", default_channel_content);
                    // ad_url_id is copied from meta-data only on this branch, so it is stored only
                    // when the channel itself came from meta-data.
                    String content = DensityUtils.getMetaData(
                            activity.getApplicationContext(), "ad_url_id");
                    if (!ResUtil.isEmpty(content)) {
                        SdkPrefs.getInstance().putString(activity.getApplicationContext(),
                                "ad_url_id", content);
                    }
                } else {
                    // Last fallback: the caller's channelId is stored as given.
                    SdkPrefs.getInstance().putString(activity.getApplicationContext(),
                            "channel_id", channelId);
                }
            }
        }

        // This startup config fetch is the one that may start an update download. Its failure is
        // ignored, and initSdk below does not wait for this callback.
        ApiClient.API.initConfig(activity.getApplicationContext(), true,
                new ApiCallback() {
                    public void onSuccess(int code, String content) {
                        // When an update is needed, both Logger flags are set before
                        // DownloadService is started; otherwise only the updating flag is cleared.
                        if (SdkPrefs.getInstance().needUpdate(activity.getApplicationContext())) {
                            Logger.updateAvailable = true;
                            Logger.updating = true;
                            Intent downloadService = new Intent(activity,
                                    DownloadService.class);
                            downloadService.putExtra("SERVICE_TYPE", 2);
                            activity.startService(downloadService);
                        } else {
                            Logger.updating = false;
                        }
                    }

                    // Silent on failure; login() runs its own initConfig and shows a retry dialog
                    // when that call fails.
                    public void onFailure(int code, String content) {
                    }
                });

        // Called synchronously, so it can run before the initConfig callback above arrives.
        initSdk();
    }

    /**
     * 从assets获取渠道号
     */
    private String readChannelFromAssets(Context context) {

        // Stays null if the asset cannot be opened or loaded; a file without a CHANNEL key yields
        // an empty string.
        String value = null;

        InputStream inputStream = null;

        try {
            // channel.ini is parsed as a java.util.Properties file, so it holds key=value lines.
            inputStream = context.getResources().getAssets().open("channel.ini");
            Properties properties = new Properties();

            properties.load(inputStream);

            value = properties.getProperty("CHANNEL", "");

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The stream is closed whether or not loading failed; an error while closing is only
            // printed.
            try {
                if(inputStream != null){
                    inputStream.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return value;
    }

    @Override
    public void login(final Activity activity) {

        // The spinner covers the config round trip and is dismissed first in both callbacks.
        showProgress();

        // The branch is chosen only after this config call succeeds, using the needSdkLogin,
        // isYsdkEnabled and isYsdkAutoLogin values SdkPrefs holds at that moment.
        ApiClient.API.initConfig(activity.getApplicationContext(), false, new ApiCallback() {
            public void onSuccess(int code, String content) {
                // Dismissed before any branch runs, so the showProgress calls below can open a
                // fresh spinner instead of being blocked by progressShowing.
                dismissProgress();

                //1.是否需要ysdk登录
                //2.判断是否登录，未登录需要登录，已登录获取用户信息,在回调中调用doServerLogin方法
                loginRequested = true;
                //当前渠道是否需要调起sdk登陆界面
                if (SdkPrefs.getInstance().needSdkLogin(activity.getApplicationContext())) {
                    //ysdk是否初始化了
                    if (SdkPrefs.getInstance().isYsdkEnabled(activity.getApplicationContext())) {
                        //是否使用ysdk自动登录
                        if (SdkPrefs.getInstance().isYsdkAutoLogin(activity.getApplicationContext())) {
                            Logger.log("*********使用ysdk自动登录************");
                            UserLogin userLogin = SdkPrefs.getInstance().getUserLogin(
                                    activity.getApplicationContext());
                            // The saved record is reused only when its platform is exactly "QQ" or
                            // "WX". A null record, an empty platform or any other value falls back
                            // to the YSDK login-record check. Because && binds tighter than ||,
                            // the last two tests together mean "neither QQ nor WX".
                            if (userLogin == null
                                    || TextUtils.isEmpty(userLogin
                                    .getPlatform())
                                    || !userLogin.getPlatform().equals("QQ")
                                    && !userLogin.getPlatform().equals("WX")) {

                                //是否已登录过
                                if (!queryLoginPlatformInfo()) {
                                    // YSDK holds no QQ/WX record, so the user picks one in
                                    // LoginDialog; those clicks come back as onQqClick or
                                    // onWxClick.
                                    showLoginDialog();
                                } else {
                                    // queryUserInfo has been issued. The spinner stays up until
                                    // doServerLogin's callbacks or a switchAccount path dismisses
                                    // it.
                                    showProgress();
                                }
                            } else {
                                // Goes straight to the server with the stored record without
                                // asking YSDK again. loginRequested was set just above, so
                                // doServerLogin goes ahead.
                                doServerLogin(userLogin);
                            }
                        } else {
                            //是否已登录过
                            if (!queryLoginPlatformInfo()) {
                                Logger.log("*********显示ysdk登录界面************");
                                showLoginDialog();
                            } else {
                                Logger.log("*********已登录过，获取用户信息************");
                                showProgress();
                            }
                        }
                    } else {
                        //没有初始化ysdk，则走果子sdk登录界面
                        Logger.log("*********不初始化ysdk，显示果子sdk登录界面************");
                        // YsdkLoginSdk.super is needed inside the anonymous callback to reach
                        // BaseSdk's own login. Calling this class's login would loop back into
                        // initConfig.
                        YsdkLoginSdk.super.login(activity);
                    }
                } else {
                    Logger.log("*********显示果子sdk登录界面************");
                    YsdkLoginSdk.super.login(activity);
                }
            }

            public void onFailure(int code, String content) {
                // On failure the user can open customer service or retry. Retry calls login again,
                // which shows a new spinner and fetches config again.
                dismissProgress();
                MessageInfo info = new MessageInfo("温馨提示",
                        "请检查您的网络连接是否正常后再点击重试，如果还有问题，请联系客服。", "客服",
                        "重试");
                new RetryDialog(activity, info, new RetryDialog.RetryDialogListener() {
                    public void onNegativeClick(View view) {
                        onKefuClick();
                    }
                    public void onPositiveClick(View view) {
                        login(activity);
                    }
                }).show();
            }
        });
    }

    private void showLoginDialog() {
        // Skipped when ResUtil.isFinishing reports the activity as finishing, and when a chooser
        // is already up, so repeated login paths open at most one.
        if (!ResUtil.isFinishing(mActivity) && !loginDialogShowing) {
            loginDialogShowing = true;
            loginDialog = new LoginDialog(mActivity, this);
            loginDialog.show();
            // onLoginViewShown is reached only when a dialog was actually created and shown.
            onLoginViewShown();
        }
    }

    /**
     * Can be called when no chooser exists; it then only clears the flag. doServerLogin's success
     * path calls it so the chooser closes once the server accepts the login.
     */
    private void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        loginDialogShowing = false;
    }

    /**
     * Same once-only guard as showLoginDialog. A second call while a spinner is up does nothing.
     */
    private void showProgress() {
        if (!(ResUtil.isFinishing(mActivity) || progressShowing)) {
            progressShowing = true;
            progressDialog = new LoadingDialog(mActivity);
            progressDialog.show();
        }
    }

    /**
     * Clears the flag even when no spinner exists, so the next showProgress is not blocked by a
     * stale value.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressShowing = false;
    }

    /**
     * 是否登录过
     */
    private boolean queryLoginPlatformInfo() {

        Logger.log("使用应用宝YSDK登录**************");

        // Returns true only when YSDK has a QQ or WX login record, and in that case it has already
        // asked YSDK for that user's info. Callers treat false as "not logged in" and show the
        // chooser or an error.
        boolean result = true;
        ePlatform platform = getLoginPlatform();
        if (platform == ePlatform.QQ) {
            Logger.log("****应用宝获取QQ登录用户消息***");
            YSDKApi.queryUserInfo(ePlatform.QQ);
        } else if (platform == ePlatform.WX) {
            Logger.log("****应用宝获取微信登录用户消息***");
            YSDKApi.queryUserInfo(ePlatform.WX);
        } else {
            result = false;
        }

        return result;
    }

    private ePlatform getLoginPlatform() {
        // Starts as None, so any non-zero flag from getLoginRecord counts as having no login.
        ePlatform platform = ePlatform.None;
        // ////////////////////获取用户登陆态//////////////////////////
        UserLoginRet ret = new UserLoginRet();
        // getLoginRecord fills the passed UserLoginRet in place; here a flag of 0 is the only
        // value accepted as a usable record.
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            platform = ePlatform.getEnum(ret.platform);
        }
        return platform;
    }

    @Override
    public void switchAccount() {

        // loginRequested is set again first, so the next login result after the switch can reach
        // the server.
        loginRequested = true;

        //切换用户需要退出上一用户ysdk
        if (mActivity != null && SdkPrefs.getInstance().isYsdkEnabled(mActivity.getApplicationContext())) {
            // Logs out of YSDK only when the pref enables it, so channels that use only BaseSdk
            // never call YSDKApi here.
            YSDKApi.logout();
        }

        // Closes any spinner left by a pending login before BaseSdk handles the switch.
        dismissProgress();

        super.switchAccount();
    }

    @Override
    protected void onUserInfoUpdate(int resultCode, Users users) {
        super.onUserInfoUpdate(resultCode, users);

        if (mActivity != null) {
            // 注册用户记录注册事件
            if (users.is_register()) {
                GZYSDK.logAction(mActivity.getApplicationContext(), "REGISTER",
                        null);
            }

            // 如果存在未上报订单，上报一次
            String payParams = SdkPrefs.getInstance().getPendingOrder(
                    mActivity.getApplicationContext());
            // A pending order kept in SdkPrefs is queried again after each login. If the string is
            // not valid JSON, the exception below is only printed and the order stays stored,
            // because setPendingOrder(null) is never reached.
            if (!ResUtil.isEmpty(payParams)) {
                try {
                    Logger.log("查询补单---" + payParams);
                    JSONObject payJB = new JSONObject(payParams);
                    UserLoginRet ret = new UserLoginRet();
                    YSDKApi.getLoginRecord(ret);
                    // Without a valid YSDK login record, the order is left in prefs for a later
                    // login.
                    if (ret.flag != 0) {
                        Logger.log("查询补单---未登录1");
                        return;
                    }
                    ePlatform platform = ePlatform
                            .getEnum(ret.platform);
                    // QQ and WX differ only in the openkey source and account_type: QQ sends the
                    // pay token and "qq", WX sends the access token and "wx".
                    if (platform == ePlatform.QQ
                            || platform == ePlatform.WX) {
                        payJB.put("openid", ret.open_id);
                        payJB.put("pf", ret.pf);
                        payJB.put("pfkey", ret.pf_key);
                        if (platform == ePlatform.QQ) {
                            payJB.put("openkey", ret.getPayToken());
                            payJB.put("account_type", "qq");
                        } else {
                            payJB.put("openkey",
                                    ret.getAccessToken());
                            payJB.put("account_type", "wx");
                        }

                        // The pending order is cleared before the query is sent. Because onFailure
                        // and onError below do nothing, a failed query is not retried later.
                        SdkPrefs.getInstance().setPendingOrder(mActivity.getApplicationContext(),
                                null);

                        ApiClient.API.queryOrder(mActivity.getApplicationContext(), payJB,
                                new JsonCallback<JSONObject>() {

                                    @Override
                                    protected void onSuccess(JSONObject json) {
                                        try {
                                            // Only an op_type of "2" leads to onPayComplete; any
                                            // other reply is ignored.
                                            if (!json.isNull("op_type")
                                                    && "2".equals(json
                                                    .getString("op_type"))) {
                                                try {
                                                    JSONObject orderInfo = new JSONObject();
                                                    // Uses integer division by 100, and onPayComplete
                                                    // later multiplies by 100 again. For example, 1999
                                                    // becomes 19 here and 1900 in the PURCHASE event.
                                                    orderInfo.put("total_fee",
                                                            json.optInt("total_fee") / 100);
                                                    orderInfo.put("order_id",
                                                            json.optString("oid"));
                                                    // Goes through this class's onPayComplete override,
                                                    // so PURCHASE is logged in addition to BaseSdk's own
                                                    // handling.
                                                    onPayComplete(
                                                            3,
                                                            orderInfo.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    protected void onFinish() {

                                    }

                                    @Override
                                    protected JSONObject parse(
                                            JSONObject content) {
                                        // The query reply is passed on unchanged as the JSONObject
                                        // that onSuccess reads.
                                        return content;
                                    }

                                    @Override
                                    protected void onFailure(
                                            JSONObject content) {
                                    }

                                    @Override
                                    protected void onError(
                                            String message) {
                                    }
                                });
                    } else {
                        Logger.log("查询补单---未登录2");
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onPaySuccess(int resultCode, String resultMessage) {
        super.onPaySuccess(resultCode, resultMessage);
        // Results with code -1 reach BaseSdk but are not logged. Otherwise resultMessage must be
        // JSON with an integer total_fee; for example, total_fee 6 is logged as value 600. A
        // missing or non-integer total_fee throws, and no event is sent.
        if (resultCode != -1) {
            try {
                JSONObject json = new JSONObject(resultMessage);

                int total_fee = json.getInt("total_fee") * 100;

                JSONObject data = new JSONObject();
                data.put("value", total_fee);

                // order_id is optional; a missing key only leaves it out of the event.
                if (!json.isNull("order_id"))
                    data.put("order_id",
                            json.getString("order_id"));

                if (mActivity != null) {
                    GZYSDK.logAction(mActivity.getApplicationContext(),
                            "PURCHASE", data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onPayComplete(int resultCode, String resultMessage) {
        super.onPayComplete(resultCode, resultMessage);
        // Mirrors onPaySuccess: for any code but -1, total_fee is multiplied by 100 and logged as
        // PURCHASE with order_id when present. Bad JSON skips the event.
        if (resultCode != -1) {

            try {
                JSONObject json = new JSONObject(resultMessage);
                int total_fee = json.getInt("total_fee") * 100;

                JSONObject data = new JSONObject();
                data.put("value", total_fee);

                if (!json.isNull("order_id"))
                    data.put("order_id",
                            json.getString("order_id"));

                if (mActivity != null) {
                    GZYSDK.logAction(mActivity.getApplicationContext(),
                            "PURCHASE", data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Delegates unchanged to BaseSdk. This method and the overrides down to exitGame add no YSDK
     * handling.
     */
    @Override
    public Users getUserInfo(Context context) {
        return super.getUserInfo(context);
    }

    @Override
    public void pay(Activity activity, JSONObject data) {
        super.pay(activity, data);
    }

    @Override
    public void submitData(Context context, JSONObject data) {
        super.submitData(context, data);
    }

    @Override
    public void createRole(Context context, JSONObject data) {
        super.createRole(context,data);
    }

    @Override
    public void roleRename(Context context, JSONObject data) {
        super.roleRename(context, data);
    }

    @Override
    public void exitGame(Activity activity) {
        super.exitGame(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BaseSdk gets the activity result first; YSDKApi gets it only when ysdkEnabled is set.
        super.onActivityResult(requestCode, resultCode, data);
        if (ysdkEnabled) {
            YSDKApi.onActivityResult(requestCode, resultCode,
                    data);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        if (ysdkEnabled) {
            YSDKApi.onRestart(activity);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if (ysdkEnabled) {
            // The listeners are registered only here. With ysdkEnabled false, no UserListener or
            // BuglyListener callback reaches this object.
            YSDKApi.onCreate(activity);
            YSDKApi.setUserListener(this);
            YSDKApi.setBuglyListener(this);
            Logger.log("**********初始化了应用宝sdk*********");
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (ysdkEnabled) {
            // Unlike the other forwards, BaseSdk is not called; the intent goes only to YSDK, and
            // only when it is enabled.
            YSDKApi.handleIntent(intent);
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if (activity != null) {
            if (ysdkEnabled) {
                YSDKApi.onResume(activity);
            }
            // START_APP is logged on each resume. When both the target SDK and the device are at
            // API 23 or higher, it is logged only once READ_PHONE_STATE is granted (0 is
            // PackageManager.PERMISSION_GRANTED). Otherwise it is logged unconditionally.
            if (DeviceUtils.getTargetSdkVersion(activity.getApplicationContext()) >= 23
                    && Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_PHONE_STATE) == 0) {
                    GZYSDK.logAction(activity.getApplicationContext(),
                            "START_APP", null);
                }
            }else{
                GZYSDK.logAction(activity.getApplicationContext(),
                        "START_APP", null);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        // The remaining lifecycle calls reach BaseSdk first and YSDKApi afterwards, and YSDKApi
        // only when ysdkEnabled is set.
        super.onPause(activity);
        if (ysdkEnabled) {
            YSDKApi.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        if (ysdkEnabled) {
            YSDKApi.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (ysdkEnabled) {
            YSDKApi.onDestroy(activity);
        }
    }

    @Override
    public void setResultPermissions(Context context, String[] permissions) {
        // Delegates unchanged to BaseSdk.
        super.setResultPermissions(context, permissions);
    }

    //////////////////////////////////////////////////ysdk/////////////////////////////////////////////////

    @Override
    public String OnCrashExtMessageNotify() {
        Logger.log(String.format(Locale.CHINA,
                "OnCrashExtMessageNotify called"));
        // 24-hour clock in the default locale.
        final Date curDate = new Date(System.currentTimeMillis());
        // A new formatter is created on each call; SimpleDateFormat is not thread-safe, so it is
        // not shared between crash callbacks.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String start = formatter.format(curDate);
        // This string is what the crash callback receives as its extra message, stamped with the
        // current local time.
        return "new Upload extra crashing message for bugly on " + start;
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // No extra binary data is attached to crash reports.
        return new byte[0];
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // Logs the main thread and the current thread so the thread YSDK calls back on can be seen
        // in the log.
        Logger.log("调用ysdk登录结果=" + Looper.getMainLooper().getThread() + "|"
                + Thread.currentThread() + "|" + ret.toString());
        // message stays null on success and for flag 3100, so those cases skip the toast-and-reset
        // block at the end.
        String message = null;
        switch (ret.flag) {
            case 0:
                Logger.log("登录成功");
                // A flag of 0 does not reach the server yet. It triggers queryUserInfo, and
                // OnRelationNotify then calls doServerLogin. If YSDK holds no QQ/WX record, the
                // user is asked to choose QQ or WX.
                if (!queryLoginPlatformInfo()) {
                    message = ("登录异常，请选择qq或微信登录");
                }
                break;
            case 1001:
                Logger.log("已取消授权登录");
                message = "已取消授权登录";
                break;
            case 1002:
                message = ("QQ登录失败，请重试1");
                Logger.log("QQ登录失败，请重试");
                break;
            case 1003:
                message = ("网络异常，请检查网络");
                Logger.log("QQ登录异常，请重试");
                break;
            case 1004:
                message = ("手机未安装手Q，请安装后重试");
                Logger.log("手机未安装手Q，请安装后重试");
                break;
            case 1005:
                message = ("手机手Q版本太低，请升级后重试");
                Logger.log("手机手Q版本太低，请升级后重试");
                break;
            case 2000:
                message = ("手机未安装微信，请安装后重试");
                Logger.log("手机未安装微信，请安装后重试");
                break;
            case 2001:
                message = ("手机微信版本太低，请升级后重试");
                Logger.log("手机微信版本太低，请升级后重试");
                break;
            case 2002:
                Logger.log("用户取消授权，请重试");
                message = "已取消授权登录";
                break;
            case 2003:
                Logger.log("用户拒绝了授权，请重试");
                message = "已取消授权登录";
                break;
            case 2004:
                message = ("微信登录失败，请重试");
                Logger.log("微信登录失败，请重试");
                break;
            case 3100:
                // 3100 is only logged; the spinner and the login state are left as they are.
                Logger.log("您尚未登录或者之前的登录已过期，请重试");
                break;
            case 3101:
                message = ("您的账号没有进行实名认证，请实名认证后重试");
                Logger.log("您的账号没有进行实名认证，请实名认证后重试");
                break;
            default:
                // Any unlisted flag resets the account at once, without a toast.
                switchAccount();
                break;
        }

        // For each case that set a message, the user sees it, the account is reset through
        // switchAccount, and the spinner is closed. A null mActivity skips all three.
        if (!TextUtils.isEmpty(message) && mActivity != null) {
            showToast(message);
            switchAccount();
            dismissProgress();
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Logger.log("OnWakeupNotify");
        Logger.log("flag:" + ret.flag);
        Logger.log("msg:" + ret.msg);
        Logger.log("platform:" + ret.platform);

        // Only 3302 leaves the current state alone. 3303, 3301 and every other flag show a toast
        // and call switchAccount.
        if (3302 == ret.flag) {
            Logger.log("用拉起的账号登录，登录结果在OnLoginNotify()中回调");
        } else if (ret.flag == 3303) {
            Logger.log("diff account");
            showToast("异账号时登录，请重新登录1");
            switchAccount();
        } else if (ret.flag == 3301) {
            showToast("没有有效的票据，请重新登录2");
            switchAccount();
            Logger.log("need login");
        } else {
            showToast("登录已过期，请重新登录3");
            switchAccount();
            Logger.log("logout");
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        Logger.log("OnRelationNotify**********************************");
        UserLoginRet loginRet = new UserLoginRet();
        // The login record is read again because the platform and access token come from it, not
        // from the person list.
        YSDKApi.getLoginRecord(loginRet);

        if (loginRet.flag != 0) {
            showToast("登录已过期1，请重新登录");
            switchAccount();
            return;
        }
        ePlatform curPlatform = ePlatform.getEnum(loginRet.platform);

        if (curPlatform == ePlatform.QQ || curPlatform == ePlatform.WX) {
            // Only the first person is used. A null or empty list is handled like an expired
            // login.
            if (ret.persons != null && ret.persons.size() > 0) {
                PersonInfo person = ret.persons.firstElement();
                Logger.log("OnRelationNotify*****" + person.toString());

                UserLogin userLogin = new UserLogin();

                userLogin.setOpenId(person.openId);
                userLogin.setNickName(person.nickName);
                String gender = person.gender;
                // Maps the gender text: 男 becomes "1", 女 becomes "2", and anything else, including
                // null, becomes "0".
                if ("男".equals(gender)) {
                    gender = "1";
                } else if ("女".equals(gender)) {
                    gender = "2";
                } else {
                    gender = "0";
                }
                userLogin.setGender(gender);
                userLogin.setCountry(person.country);
                userLogin.setProvince(person.province);
                userLogin.setAvatar(person.pictureLarge);

                // For QQ, userId becomes the unionid unless it is empty or "NONE", and the access
                // token is added. For WX, userId is set as the unionid unchanged and no access
                // token is added.
                if (curPlatform == ePlatform.QQ) {
                    if (!TextUtils.isEmpty(person.userId) && !person.userId.equals("NONE")) {
                        userLogin.setUnionid(person.userId); //qq登陆得到
                    }

                    userLogin.setAccessToken(loginRet.getAccessToken());
                    userLogin.setPlatform("QQ");
                } else {
                    userLogin.setUnionid(person.userId);//wx登陆得到
                    userLogin.setPlatform("WX");
                }

                //获取到用户信息，走后台登陆
                doServerLogin(userLogin);

            } else {
                showToast("登录已过期3，请重新登录");
                switchAccount();
            }
        } else {
            showToast("登录已过期2，请重新登录");
            switchAccount();
        }
    }

    @Override
    protected void onQqLogin() {
        // BaseSdk's QQ entry point is routed into the same YSDK flow as a chooser click.
        super.onQqLogin();
        onQqClick();
    }

    @Override
    protected void onWxLogin() {
        super.onWxLogin();
        onWxClick();
    }

    // ////////////////////////////////////////////////////////界面事件实现//////////////////////////////
    @Override
    public void onQqClick() {
        // If YSDK already holds a QQ record, only the user info is queried; any other record,
        // including WX, starts a fresh QQ login through YSDKApi.login.
        showProgress();
        ePlatform platform = getLoginPlatform();
        if (ePlatform.QQ == platform) {
            Logger.log("已QQ登录，查询登录信息");
            YSDKApi.queryUserInfo(ePlatform.QQ);
        } else {
            Logger.log("调用qq登录*****");
            YSDKApi.login(ePlatform.QQ);
        }
    }

    @Override
    public void onWxClick() {
        // Same as onQqClick, but for WX.
        showProgress();
        ePlatform platform = getLoginPlatform();
        if (ePlatform.WX == platform) {
            Logger.log("已wx登录，查询登录信息");
            YSDKApi.queryUserInfo(ePlatform.WX);
        } else {
            Logger.log("调用wx登录*****");
            YSDKApi.login(ePlatform.WX);
        }
    }

    @Override
    public void onKefuClick() {
        openCustomerService();
    }

    /**
     * 调用后台登录
     */
    private void doServerLogin(final UserLogin userLogin) {

        // Runs only when a login was requested and not yet sent. The flag is cleared here so a
        // repeated YSDK callback cannot send a second request, and onFailure and onError set it
        // again so a retry can go out. Otherwise only the spinner is closed.
        if (loginRequested && mActivity != null) {
            loginRequested = false;

            Logger.log("****调用ysdk登录请求***********");

            // Tags the third-party login request with the source "ysdk".
            userLogin.setSource("ysdk");

            ApiClient.API.loginByThirdParty(mActivity.getApplicationContext(), userLogin,
                    new JsonCallback<Users>() {

                        @Override
                        protected void onFinish() {

                        }

                        @Override
                        protected void onFailure(JSONObject content) {
                            dismissProgress();
                            loginRequested = true;
                            try {
                                // A res_code of "10020" shows err_msg in a message dialog and
                                // keeps the current account and chooser. Any other failure shows
                                // err_msg as a toast and resets through switchAccount. A missing
                                // res_code throws here and falls through to the toast path.
                                if (content.getString("res_code").equals(
                                        "10020")) {
                                    showMessageDialog(content.getString("err_msg"));
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                showToast(content
                                        .getString("err_msg"));
                                switchAccount();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected Users parse(JSONObject json) {
                            // user_id is required: without it getString throws and parse returns
                            // null. Every other field is copied only when present and not JSON
                            // null.
                            Users users = null;
                            try {
                                users = new Users();
                                users.setUser_id(json.getString("user_id"));
                                if (!json.isNull("nickname"))
                                    users.setNickname(json.getString("nickname"));
                                if (!json.isNull("headimgurl"))
                                    users.setHeadimgurl(json.getString("headimgurl"));
                                if (!json.isNull("game_url"))
                                    users.setGame_url(json.getString("game_url"));
                                if (!json.isNull("source"))
                                    users.setSource(json.getString("source"));
                                if (!json.isNull("is_register"))
                                    users.setIs_register(json.getBoolean("is_register"));
                                if (!json.isNull("unionid"))
                                    users.setUnionid(json.getString("unionid"));
                                if (!json.isNull("sign"))
                                    users.setSign(json.getString("sign"));
                                if (!json.isNull("timestamp"))
                                    users.setTimestamp(json.getString("timestamp"));
                                if (!json.isNull("verifytime"))
                                    users.setVerifytime(json.getString("verifytime"));
                                if (!json.isNull("verifysign"))
                                    users.setVerifysign(json.getString("verifysign"));
                                if (!json.isNull("idcard_status"))
                                    users.setIdcard_status(json
                                            .getString("idcard_status"));
                                if (!json.isNull("idcard_force_verify"))
                                    users.setIdcard_force_verify(json
                                            .getString("idcard_force_verify"));
                                if (!json.isNull("reg_id"))
                                    users.setReg_id(json.getString("reg_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                users = null;
                            }
                            return users;
                        }

                        @Override
                        protected void onSuccess(Users uInfo) {
                            // The order matters: the spinner and chooser close first, then Users
                            // is saved, then the login record, and only then onUserInfoUpdate
                            // reports the login and retries any pending order.
                            dismissProgress();

                            //取消对话框
                            dismissLoginDialog();

                            if (mActivity == null) {
                                switchAccount();
                                return;
                            }

                            SdkPrefs.getInstance().saveUsers(mActivity.getApplicationContext(),
                                    uInfo);

                            // 保存登录记录
                            if (userLogin.getPlatform().equals("QQ"))
                                userLogin.setUnionid(uInfo.getUnionid());
                            // For QQ, the unionid from the server replaces the one from YSDK
                            // before the record is saved. This saved record, with platform QQ or
                            // WX, is what the auto-login branch of login reuses.
                            userLogin.setLoginTime(ResUtil.getCurrentTime());
                            SdkPrefs.getInstance().saveUserLogin(mActivity.getApplicationContext(),
                                    userLogin);

                            // 回调登录结果
                            onUserInfoUpdate(0, uInfo);

                            // The bar's switch button calls this class's switchAccount, which logs
                            // out of YSDK before BaseSdk switches.
                            showSwitchAccountBar(mActivity,"用户" + uInfo.getUser_id() + "，登录成功！",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            YsdkLoginSdk.this.switchAccount();
                                        }
                                    });
                        }

                        @Override
                        protected void onError(String message) {
                            dismissProgress();
                            // loginRequested is set again so the next YSDK result can retry the
                            // server login after the account reset.
                            loginRequested = true;
                            showToast(message);
                            switchAccount();
                        }
                    });
        } else {
            dismissProgress();
        }
    }

    private FrameLayout getDecorView(Activity activity) {
        // Returns null when there is no activity or window. The cast expects the window's decor
        // view to be a FrameLayout, and the content view is used if getDecorView returned null.
        FrameLayout decorView = null;

        if (activity == null || activity.getWindow() == null) {
            return decorView;
        }

        decorView = (FrameLayout) activity.getWindow().getDecorView();

        if (decorView == null) {
            decorView = activity.findViewById(android.R.id.content);
        }
        return decorView;
    }


    /**
     * Builds an orange bar of 64 dp with the message and a red switch button, adds it over the
     * decor view, slides it down in 300 ms, and after 3 seconds slides it up and removes it. The
     * decor view from getDecorView is used without a null check, so the activity needs a window.
     */
    public void showSwitchAccountBar(final Activity activity, final String msg, View.OnClickListener onClickListener) {

        int height = DensityUtils.dp2px(activity.getResources(),64);

        LinearLayout linearLayout = new LinearLayout(activity);
        // The bar's FrameLayout params are kept in a variable so the landscape margins below can
        // be set on the same object after they are assigned.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,height);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(Color.parseColor("#ff7700"));

        TextView messageView = new TextView(activity);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView.setTextColor(Color.parseColor("#ededed"));
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(msg);
        linearLayout.addView(messageView);

        TextView switchButton = new TextView(activity);
        // The switch button is 66 x 33 dp, with a 6 dp gap from the message.
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(activity.getResources(),66),
                DensityUtils.dp2px(activity.getResources(),33));
        switchParams.leftMargin = DensityUtils.dp2px(activity.getResources(),6);
        switchButton.setLayoutParams(switchParams);
        switchButton.setTextColor(Color.parseColor("#ff0000"));
        switchButton.setGravity(Gravity.CENTER);
        switchButton.setText("切换账号");
        switchButton.setOnClickListener(onClickListener);
        linearLayout.addView(switchButton);

        final FrameLayout decorView = getDecorView(activity);

        final FrameLayout bar = new FrameLayout(activity);
        bar.setLayoutParams(layoutParams);
        DisplayMetrics dm = activity.getResources()
                .getDisplayMetrics();
        // In landscape, the bar is inset by half the width surplus on each side, so it is as wide
        // as the screen height and centred. For example, 1920 x 1080 gives p = 420 and a bar 1080
        // px wide. In portrait it spans the full width.
        if (dm.widthPixels > dm.heightPixels) {
            int p = (dm.widthPixels - dm.heightPixels) / 2;
            layoutParams.setMargins(p, 0, p, 0);
        }
        bar.addView(linearLayout);

        // Added to the decor view, so the bar lies over the activity content at the top, which is
        // FrameLayout's default position.
        decorView.addView(bar);

        // Starts one bar height above its place and slides to zero; setFillAfter keeps it at the
        // end position.
        final TranslateAnimation am = new TranslateAnimation(0f, 0f,
                - height, 0f);
        am.setDuration(300);
        am.setFillAfter(true);
        bar.startAnimation(am);

        // 3秒后滑出并移除提示栏
        decorView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Reverse slide, upward by the bar height. height can be used inside the Runnable
                // because it is effectively final.
                TranslateAnimation am = new TranslateAnimation(0f, 0f,
                        0f, -height);
                am.setDuration(300);
                am.setFillAfter(true);
                am.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar is removed only after the exit animation ends, so it stays
                        // visible while sliding out. Each call adds its own bar, so several bars
                        // can be on screen at once.
                        bar.removeAllViews();
                        decorView.removeView(bar);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bar.startAnimation(am);
            }
        }, 3000);
    }
}
