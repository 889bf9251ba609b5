/*
 * Hosts the web game inside X5WebActivity and drives GZYSDK around it. initView builds the SDK API
 * from manifest meta-data, initData schedules a login 500 ms later, and loginNotify loads the
 * returned game URL into the web view. Page requests reach pay, submitGameInfo and upGameInfo as
 * JSON strings, which are parsed and forwarded to the SDK. Lifecycle events, activity results and
 * new intents are forwarded as well. A static field keeps the first instance, so a second launch
 * hands its intent to YSDKApi and finishes.
 */
package com.tencent.tmgp.wwzhcq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.melrolor.sdk.api.bean.Users;
import com.melrolor.sdk.api.util.DensityUtils;
import com.melrolor.ysdk.openapi.GZYSDK;
import com.melrolor.ysdk.openapi.GZYSDKAPI;
import com.melrolor.ysdk.openapi.GZYSDKCallback;
import com.tencent.tmgp.wwzhcq.weblib.ui.X5WebActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends X5WebActivity implements GZYSDKCallback {

    private static final String TAG = "MainActivity";
    /**
     * Null until initView creates it, and it stays null in a duplicate instance that finishes
     * early, so every use is null-checked.
     */
    private GZYSDKAPI mGzyxsdkapi;

    /**
     * First instance that passed initView; later instances compare themselves against it.
     */
    private static Activity mActivity = null;

    // 延迟触发登录
    private Handler handler = new Handler() {
        // Message what 1 triggers login; other values are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    login();
                    break;
            }

        }
    };

    @Override
    public void login() {
        if (mGzyxsdkapi != null) {
            Log.d(TAG,"调用了登录---");
            mGzyxsdkapi.login(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mGzyxsdkapi != null) {
            mGzyxsdkapi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void pay(String info) {
        try {
            if (mGzyxsdkapi != null) {
                // Malformed JSON skips the SDK call and shows a toast containing the raw text
                // instead.
                JSONObject jsonObject = new JSONObject(info);
                //要传递的参数
                mGzyxsdkapi.pay(this, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast("请求参数错误" + info);
        }
    }

    @Override
    public void submitGameInfo(String json) {
        try {
            if (mGzyxsdkapi != null) {
                // The SDK gets the application context here, while pay gets the activity.
                mGzyxsdkapi.submitData(getApplicationContext(), new JSONObject(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast("请求参数错误" + json);
        }
    }

    @Override
    public void upGameInfo(String json) {
        // Uses the same path as submitGameInfo, so both calls reach mGzyxsdkapi.submitData.
        submitGameInfo(json);
    }

    @Override
    protected View getLayoutResource() {
        // Inflated with no parent, so layout_ attributes on the layout's root element are not
        // applied.
        return LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    }


    @Override
    protected void initView() {
        //处理activity重复启动问题
        if (mActivity != null) {
            // A different instance passes its launch intent to YSDKApi and finishes before any SDK
            // setup, so its mGzyxsdkapi stays null.
            if (!mActivity.equals(this)) {
                YSDKApi.handleIntent(getIntent());
                finish();
                return;
            }
        }
        mActivity = this;

        // The three SDK arguments come from meta-data entries under the keys game_id, channel_id
        // and game_scret.
        mGzyxsdkapi = GZYSDK.createGZYSDK(this, this, DensityUtils.getMetaData(getApplicationContext(), "game_id"),
                DensityUtils.getMetaData(getApplicationContext(), "channel_id"), DensityUtils.getMetaData(getApplicationContext(), "game_scret"));
        mGzyxsdkapi.onCreate(this);
        // The launch intent is handled after onCreate so the SDK is set up before it sees the
        // intent.
        mGzyxsdkapi.handleIntent(getIntent());

    }

    @Override
    protected void initData() {
        // Posts message what 1, which the handler turns into login() half a second later.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void onBackPressed() {
        // super is not called; leaving is decided by the SDK, which reports back through exitGame.
        if (mGzyxsdkapi != null) {
            mGzyxsdkapi.exitGame(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mGzyxsdkapi != null) {
            mGzyxsdkapi.handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGzyxsdkapi != null) {
            mGzyxsdkapi.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        if (mGzyxsdkapi != null) {
            mGzyxsdkapi.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        if (mGzyxsdkapi != null) {
            mGzyxsdkapi.onDestroy(this);
        }
    }

    @Override
    public void loginNotify(int code, Users user) {
        // The code argument is not checked; the user's game URL is loaded as given.
        loadWebGame(user.getGame_url());
    }


    @Override
    public void switchAccountNotify(int code) {
        Log.d(TAG,code + "切换账号");
        // The old web view is torn down first, so the next loginNotify builds a fresh one through
        // loadWebGame.
        removeWebView();
        login();
    }

    @Override
    public void payNotify(int code, String msg) {
        Log.d(TAG,code + "支付通知" + msg);
    }

    @Override
    public void submitDataNotify(int code, String msg) {
        Log.d(TAG,code + "提交用户信息" + msg);
    }

    @Override
    public void createRoleNotify(int code, String msg) {
        Log.d(TAG,code + "创建角色" + msg);
    }

    @Override
    public void exitGame(int code) {
        // Only code 0 finishes the activity and ends the process; any other code leaves the game
        // running.
        if (code == 0) {
            finish();
            System.exit(0);
        }
    }
}
