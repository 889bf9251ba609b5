/*
 * Chooses its job once in onCreate from the SHOW_TAG_FRAGMENT extra and leaves the rest to the
 * subclass. The permission path calls the subclass's requestPermissions, and
 * startPermissionRequest leads on to checkInstallAndIntent. On the login path, two buttons send a
 * login record to the server, then the returned user and the record are saved in SdkPrefs and
 * RESULT_LOGIN goes back with the user id. The pay path reads total_fee and hands the raw params
 * to submitPayOrder. Every result goes back through sendResult, which also finishes the screen.
 */
package com.melrolor.sdk.api.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrolor.sdk.api.bean.UserLogin;
import com.melrolor.sdk.api.bean.Users;
import com.melrolor.sdk.api.network.ApiClient;
import com.melrolor.sdk.api.network.JsonCallback;
import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.sdk.api.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screen. The intent's SHOW_TAG_FRAGMENT picks what it does: ask for permissions (38),
 * show the login choices, or pay the order in PARAMS. Results go back with sendResult.
 */
public abstract class BaseActivity extends Activity {
    public static final String SHOW_TAG_FRAGMENT = "SHOW_TAG_FRAGMENT";
    public static final String PARAMS = "PARAMS";
    public static final String RESULT_MSG = "RESULT_MSG";
    /**
     * TAG and RESULT values are separate spaces: TAG_LOGIN and RESULT_LOGIN are both 1, but the
     * first travels as the intent extra and the second as the activity result code read by
     * BaseSdk.onActivityResult.
     */
    public static final int TAG_LOGIN = 1;
    public static final int TAG_PAY = 2;
    /**
     * Also used as the permission request code, which onRequestPermissionsResult checks.
     */
    public static final int TAG_PERMISSIONS = 38;
    public static final int RESULT_LOGIN = 1;
    public static final int RESULT_RELOGIN = 2;
    public static final int RESULT_PAY = 3;

    /**
     * The order's total_fee, in yuan.
     */
    protected int totalFee;
    /**
     * At most one dialog exists at a time; null when none is showing.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which matches no tag, so the screen starts without doing
        // anything.
        int tag = getIntent().getIntExtra(SHOW_TAG_FRAGMENT, 0);
        if (tag == TAG_PERMISSIONS) {
            requestPermissions();
        } else if (tag == TAG_LOGIN) {
            showLoginChoices();
        } else if (tag == TAG_PAY) {
            String params = getIntent().getStringExtra(PARAMS);
            try {
                // A params string that is not JSON leaves totalFee at 0, and submitPayOrder still
                // gets the raw string; a total_fee of 6.5 becomes 6.
                totalFee = new JSONObject(params).optInt("total_fee");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            submitPayOrder(params);
        }
    }

    public abstract void requestPermissions();

    /**
     * Runs once the permissions are answered.
     */
    protected abstract void checkInstallAndIntent();

    public abstract void submitPayOrder(String params);

    /**
     * Asks for those of the permissions that are not granted yet.
     */
    protected void startPermissionRequest(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only the permissions not yet granted are asked for; for example, three given with
            // one already granted asks for two.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With nothing to ask, the next step runs at once, so checkInstallAndIntent follows on
            // both paths.
            checkInstallAndIntent();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), TAG_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAG_PERMISSIONS) {
            // Runs whatever the user answered: grantResults is not examined, so denied permissions
            // still move on.
            checkInstallAndIntent();
        }
    }

    private void showLoginChoices() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(choice("QQ登录", false));
        layout.addView(choice("微信登录", true));
        setContentView(layout);
    }

    /**
     * alt picks handleLoginAlt over handleLogin; both reach serverLogin, so the two differ only
     * where a subclass overrides them.
     */
    private Button choice(String text, final boolean alt) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (alt) {
                    handleLoginAlt(null);
                } else {
                    handleLogin(null);
                }
            }
        });
        return button;
    }

    /**
     * Logs in at the server with a QQ login record.
     */
    public void handleLogin(UserLogin login) {
        serverLogin(login);
    }

    /**
     * Logs in at the server with a WeChat login record.
     */
    public void handleLoginAlt(UserLogin login) {
        serverLogin(login);
    }

    private void serverLogin(final UserLogin login) {
        // showLoading does nothing while a dialog is already up, so the button's earlier call does
        // not stack a second dialog.
        showLoading();
        // The record's fields plus device and os_version form the request.
        JSONObject params = SdkPrefs.toJson(login);
        fillLoginParams(params);
        ApiClient.API.loginByThirdParty(getApplicationContext(), params, new JsonCallback<Users>() {
            @Override
            protected Users parse(JSONObject data) {
                // A bean is built even from the empty object ApiClient passes when data is
                // missing, so parse returns null only when the bean cannot be created.
                return SdkPrefs.fromJson(data, Users.class);
            }

            @Override
            protected void onSuccess(Users users) {
                // The user and the record are saved before sendResult, so BaseSdk's getUserInfo
                // reads the new user when the result arrives; loginTime is set only now, after the
                // server has accepted the login.
                SdkPrefs.getInstance().saveUsers(getApplicationContext(), users);
                login.setLoginTime(ResUtil.getCurrentTime());
                SdkPrefs.getInstance().saveUserLogin(getApplicationContext(), login);
                sendResult(RESULT_LOGIN, users.getUser_id());
            }

            @Override
            protected void onFailure(JSONObject content) {
                // Failures keep the screen open so the user can try again; the loading dialog is
                // removed in onFinish.
                showToast(content.optString("err_msg"));
            }

            @Override
            protected void onError(String message) {
                showToast(message);
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Adds the device to the login's params.
     */
    public void fillLoginParams(JSONObject params) {
        try {
            params.put("device", Build.MODEL);
            params.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The login has expired: the game logs in again.
     */
    protected void reLogin() {
        sendResult(RESULT_RELOGIN, null);
    }

    protected void sendResult(int resultCode, String msg) {
        Intent intent = new Intent();
        // finish follows right away, so every result also ends the screen.
        intent.putExtra(RESULT_MSG, msg);
        setResult(resultCode, intent);
        finish();
    }

    protected void showLoading() {
        // No dialog is shown on an activity that is finishing.
        if (loading == null && !isFinishing()) {
            loading = ProgressDialog.show(this, null, "加载中...");
        }
    }

    protected void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
