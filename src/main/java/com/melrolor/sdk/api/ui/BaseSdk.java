/*
 * Bridges a game activity to the SDK screen. Login and pay start GZYXActivity for a result under
 * REQUEST_CODE, and the game must forward its onActivityResult here so the result code becomes a
 * call on the game's SdkCallback. Role calls go straight to ApiClient and report their answers
 * through the same callback. The lifecycle methods keep mActivity pointing at the current
 * activity, which the toast, dialog and customer service helpers use. The protected hooks only log
 * here and can be overridden by subclasses.
 */
package com.melrolor.sdk.api.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melrolor.sdk.api.bean.Users;
import com.melrolor.sdk.api.callback.SdkCallback;
import com.melrolor.sdk.api.network.ApiCallback;
import com.melrolor.sdk.api.network.ApiClient;
import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.sdk.api.ui.activity.BaseActivity;
import com.melrolor.sdk.api.util.DensityUtils;
import com.melrolor.sdk.api.util.Logger;
import com.melrolor.sdk.api.util.ResUtil;
import com.melrolor.sdk.ui.GZYXActivity;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The SDK for a game: its own login and pay run in GZYXActivity, whose results come back through
 * onActivityResult; the game hears of them through its SdkCallback.
 */
public class BaseSdk {
    /**
     * Request code of every screen started by open; onActivityResult ignores results that come
     * back under any other code.
     */
    public static final int REQUEST_CODE = 0x6A;

    /**
     * The game's activity; null once it is destroyed.
     */
    protected Activity mActivity;
    private final SdkCallback mCallback;

    public BaseSdk(Activity activity, SdkCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Asks for the permissions and reports the install through GZYXActivity.
     */
    protected void initSdk() {
        // Started without asking for a result, so nothing comes back to onActivityResult from this
        // screen.
        Intent intent = new Intent(mActivity, GZYXActivity.class);
        intent.putExtra(BaseActivity.SHOW_TAG_FRAGMENT, BaseActivity.TAG_PERMISSIONS);
        mActivity.startActivity(intent);
    }

    /**
     * The SDK's own login choices.
     */
    public void login(Activity activity) {
        open(activity, BaseActivity.TAG_LOGIN, null);
    }

    public void pay(Activity activity, JSONObject data) {
        // data must not be null; its JSON text reaches BaseActivity as PARAMS, where total_fee is
        // read from it.
        open(activity, BaseActivity.TAG_PAY, data.toString());
    }

    private void open(Activity activity, int tag, String params) {
        Intent intent = new Intent(activity, GZYXActivity.class);
        intent.putExtra(BaseActivity.SHOW_TAG_FRAGMENT, tag);
        // Login passes a null PARAMS extra, and pay passes the order JSON.
        intent.putExtra(BaseActivity.PARAMS, params);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Result codes 311 and 312 hand the choice to subclass hooks. RESULT_LOGIN reports the
        // user just saved in SdkPrefs with code 0, and RESULT_RELOGIN is passed on as an account
        // switch. RESULT_PAY passes its own value 3 as the pay code, with the message from the
        // result intent. Anything else, including a cancelled screen, is ignored.
        switch (resultCode) {
            case 311:
                onQqLogin();
                break;
            case 312:
                onWxLogin();
                break;
            case BaseActivity.RESULT_LOGIN:
                // Read from SdkPrefs because BaseActivity saves the user before finishing, and the
                // result message carries only the user id.
                onUserInfoUpdate(0, getUserInfo(mActivity));
                break;
            case BaseActivity.RESULT_RELOGIN:
                switchAccount();
                break;
            case BaseActivity.RESULT_PAY:
                onPaySuccess(resultCode, data.getStringExtra(BaseActivity.RESULT_MSG));
                break;
            default:
                break;
        }
    }

    /**
     * The SDK screen asked for a QQ login that the subclass runs.
     */
    protected void onQqLogin() {
        Logger.log("SDK界面选择QQ登录");
    }

    protected void onWxLogin() {
        Logger.log("SDK界面选择微信登录");
    }

    public void switchAccount() {
        mCallback.switchAccountNotify(0);
    }

    protected void onUserInfoUpdate(int resultCode, Users users) {
        mCallback.loginNotify(resultCode, users);
    }

    protected void onPaySuccess(int resultCode, String resultMessage) {
        mCallback.payNotify(resultCode, resultMessage);
    }

    /**
     * A pending order that the server completed.
     */
    protected void onPayComplete(int resultCode, String resultMessage) {
        mCallback.payNotify(resultCode, resultMessage);
    }

    public Users getUserInfo(Context context) {
        return SdkPrefs.getInstance().getUsers(context);
    }

    public void submitData(Context context, JSONObject data) {
        // Notify(false) sends both success and failure to submitDataNotify; roleRename uses the
        // same, so the game cannot tell these two calls apart by callback.
        ApiClient.API.submitData(context, data, new Notify(false));
    }

    public void createRole(Context context, JSONObject data) {
        ApiClient.API.createRole(context, data, new Notify(true));
    }

    public void roleRename(Context context, JSONObject data) {
        ApiClient.API.roleRename(context, data, new Notify(false));
    }

    /**
     * Hands the server's answer on as createRoleNotify or submitDataNotify.
     */
    private class Notify implements ApiCallback {
        private final boolean createRole;

        Notify(boolean createRole) {
            this.createRole = createRole;
        }

        @Override
        public void onSuccess(int code, String content) {
            // On success the code is 0 and content is the answer's data text; on failure they are
            // the server's res_code and err_msg, or -1 and a message when no answer came.
            notifyGame(code, content);
        }

        @Override
        public void onFailure(int code, String content) {
            notifyGame(code, content);
        }

        private void notifyGame(int code, String content) {
            if (createRole) {
                mCallback.createRoleNotify(code, content);
            } else {
                mCallback.submitDataNotify(code, content);
            }
        }
    }

    /**
     * Asks whether to leave; confirming answers exitGame(0).
     */
    public void exitGame(Activity activity) {
        // Cancel just closes the dialog; the game is told only on confirm, and nothing here
        // finishes the activity.
        new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("确定要退出游戏吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.exitGame(0);
                    }
                }).show();
    }

    /**
     * The permissions that GZYXActivity asks for from the next start on.
     */
    public void setResultPermissions(Context context, String[] permissions) {
        // Duplicate names collapse in the set.
        SdkPrefs.getInstance().savePermissions(context, new HashSet<>(Arrays.asList(permissions)));
    }

    public void onCreate(Activity activity) {
        // Re-points mActivity when the game's activity is recreated; onDestroy clears it, and
        // showToast checks for that null.
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        Logger.log("onResume " + activity);
    }

    public void onPause(Activity activity) {
        Logger.log("onPause " + activity);
    }

    public void onStop(Activity activity) {
        Logger.log("onStop " + activity);
    }

    public void onRestart(Activity activity) {
        Logger.log("onRestart " + activity);
    }

    public void onDestroy(Activity activity) {
        mActivity = null;
    }

    protected void onLoginViewShown() {
        Logger.log("显示了登录界面");
    }

    /**
     * Opens the customer service page that the config names.
     */
    protected void openCustomerService() {
        // An empty or missing kefu_url gives a toast instead of an intent.
        String url = DensityUtils.getSetting(mActivity, "kefu_url");
        if (ResUtil.isEmpty(url)) {
            showToast("暂无客服信息");
            return;
        }
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    protected void showToast(String msg) {
        if (mActivity != null) {
            // Uses the application context so the toast does not hold on to the activity.
            Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showMessageDialog(String msg) {
        new AlertDialog.Builder(mActivity).setTitle("温馨提示").setMessage(msg)
                .setPositiveButton("确定", null).show();
    }
}
