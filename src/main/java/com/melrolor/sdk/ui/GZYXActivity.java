/*
 * Connects the SDK's base activity to Tencent YSDK for login and payment. Permission requests and
 * the install report run first. When no login record is passed in, the login handlers fall back to
 * locally cached records or return a result code. When a YSDK login is active, login parameters
 * gain the YSDK open id, pf values and a token. A payment goes to the server first: submitPayOrder
 * posts the order with YSDK account data, a reply with op_type "1" opens YSDK recharge, and
 * OnPayNotify resubmits the same params string after a successful recharge so that a reply with
 * op_type "2" can deliver the order id.
 */
package com.melrolor.sdk.ui;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import com.melrolor.sdk.api.util.DeviceUtils;
import com.melrolor.sdk.api.util.DensityUtils;
import com.melrolor.sdk.api.util.LoginCache;
import com.melrolor.sdk.api.util.Logger;
import com.melrolor.sdk.api.bean.UserLogin;
import com.melrolor.sdk.api.network.ApiCallback;
import com.melrolor.sdk.api.network.ApiClient;
import com.melrolor.sdk.api.network.JsonCallback;
import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.sdk.api.ui.activity.BaseActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the YSDK PayListener, so recharges started here report back through OnPayNotify
 * on this instance.
 */
public class GZYXActivity extends BaseActivity implements PayListener {
    /**
     * Raw JSON string from the last submitPayOrder call, kept so a successful YSDK recharge can
     * repeat the same server request; it is never cleared here, so a later recharge success
     * resends whichever order was submitted last.
     */
    private String rechargeParams;

    /**
     * 开始请求权限
     */
    @Override
    public void requestPermissions() {
        // A stored permission list is used in preference to the defaults; null means none has been
        // saved yet.
        String[] permissions = SdkPrefs.getInstance().getPermissions(getApplicationContext());
        if (permissions == null) {
            Logger.log("使用默认的请求权限-");
            permissions = new String[]{
                    //存储权限
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    //读取手机状态
                    Manifest.permission.READ_PHONE_STATE,
                    //读取定位
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    //读取短信
                    Manifest.permission.READ_SMS,
                    //发送短信
                    Manifest.permission.SEND_SMS,
            };
            // The defaults are stored as a HashSet, so their order is not kept in prefs, while the
            // request itself still uses the array in its listed order.
            SdkPrefs.getInstance().savePermissions(getApplicationContext(), new HashSet<>(Arrays.asList(permissions)));
            startPermissionRequest(permissions);
        } else {
            Logger.log("使用自定义的请求权限-" + permissions.toString());
            startPermissionRequest(permissions);
        }
    }

    /**
     * 有网络时上报安装信息,然后检查启动参数
     */
    @Override
    protected void checkInstallAndIntent() {
        // The install report is sent only with a network connection, and both callbacks ignore its
        // result; the intent check below runs in every case.
        if (DensityUtils.isNetworkConnected(getApplicationContext())) {
            ApiClient.API.userInstall(getApplicationContext(), new ApiCallback() {
                @Override
                public void onSuccess(int code, String message) {

                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
        } else {
            Logger.log("/app/InstallData/userInstall请求没网络-----");
        }
        Intent intent = getIntent();
        if (intent == null) {
            Logger.log("YSDK 请求权限intent == null");
            finish();
        } else {
            // A missing extra reads as 0; only a launch tagged TAG_PERMISSIONS closes right away
            // after this setup.
            int tag = intent.getIntExtra(SHOW_TAG_FRAGMENT, 0);
            if (tag == TAG_PERMISSIONS) {
                Logger.log("YSDK 请求权限 == REQUEST_PERMISSIONS");
                finish();
            }
        }
    }

    @Override
    public void handleLogin(UserLogin userLogin) {
        // With a null record, the login is rebuilt from local state. Mode -1 and -2 both show the
        // same unsupported toast, and -1 returns early.
        if (userLogin == null) {
            if (SdkPrefs.getInstance().getLoginMode(getApplicationContext()) == -1) {
                hideLoading();
                showToast("暂不支持此功能");
                return;
            }
            if (SdkPrefs.getInstance().getLoginMode(getApplicationContext()) != -2) {
                if (DeviceUtils.isSupported(getApplicationContext())) {
                    // Without auto login the cached login record is replayed through the base
                    // handler; with auto login the activity instead hands result code 311 back to
                    // its caller and closes.
                    if (!SdkPrefs.getInstance().isAutoLogin(getApplicationContext())) {
                        UserLogin login = LoginCache.getLogin();
                        if (login != null) {
                            super.handleLogin(login);
                        } else {
                            hideLoading();
                            showToast("暂不支持此功能");
                        }
                    } else {
                        Intent intent = getIntent();
                        // 311 is set both as the extra and as the result code; the alternate path
                        // uses 312, so the caller can tell the two apart.
                        intent.putExtra("ACTIVITY_SEND_DATA", 311);
                        setResult(311, intent);
                        finish();
                    }
                } else {
                    hideLoading();
                    showToast("暂不支持此功能");
                }
            } else {
                hideLoading();
                showToast("暂不支持此功能");
            }
        } else {
            super.handleLogin(userLogin);
        }
    }

    /**
     * Mirrors handleLogin for the alternate login: it reads getAltLoginMode and
     * LoginCache.getAltLogin and answers with 312 instead of 311, and for mode -1 it shows the
     * toast before hiding the loading view.
     */
    @Override
    public void handleLoginAlt(UserLogin userLogin) {
        if (userLogin == null) {
            if (SdkPrefs.getInstance().getAltLoginMode(getApplicationContext()) == -1) {
                showToast("暂不支持此功能");
                hideLoading();
                return;
            }
            if (SdkPrefs.getInstance().getAltLoginMode(getApplicationContext()) != -2) {
                if (DeviceUtils.isSupported(getApplicationContext())) {
                    if (!SdkPrefs.getInstance().isAutoLogin(getApplicationContext())) {
                        UserLogin login = LoginCache.getAltLogin();
                        if (login != null) {
                            super.handleLoginAlt(login);
                        } else {
                            hideLoading();
                            showToast("暂不支持此功能");
                        }
                    } else {
                        Intent intent = getIntent();
                        intent.putExtra("ACTIVITY_SEND_DATA", 312);
                        setResult(312, intent);
                        finish();
                    }
                } else {
                    hideLoading();
                    showToast("暂不支持此功能");
                }
            } else {
                hideLoading();
                showToast("暂不支持此功能");
            }
        } else {
            super.handleLoginAlt(userLogin);
        }
    }

    @Override
    public void fillLoginParams(JSONObject params) {
        // Account fields are added only when prefs mark a YSDK login; the base class fills params
        // afterwards in every case, and since JSONObject.put replaces values, any key it also
        // writes ends up with its value.
        if (SdkPrefs.getInstance().isYsdkLogin(getApplicationContext())) {
            //附加 YSDK 登录信息
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
            // Flag 0 is the only case treated as a usable login record; any other flag leaves
            // params without YSDK fields.
            if (ret.flag == 0) {
                ePlatform platform = ePlatform.getEnum(ret.platform);
                try {
                    params.put("openid", ret.open_id);
                    params.put("pf", ret.pf);
                    params.put("pfkey", ret.pf_key);
                    // QQ sends the pay token as openkey, and every other platform sends the access
                    // token labelled wx; here even a platform that is neither QQ nor WX gets wx,
                    // whereas submitPayOrder sends such a login back to reLogin.
                    if (platform == ePlatform.QQ) {
                        params.put("openkey", ret.getPayToken());
                        params.put("account_type", "qq");
                    } else {
                        params.put("openkey", ret.getAccessToken());
                        params.put("account_type", "wx");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        super.fillLoginParams(params);
    }

    /**
     * 发起腾讯支付
     */
    private void startRecharge(JSONObject params) {
        try {
            Logger.log("调用腾讯支付" + params);
            showLoading();
            // zoneid and total_fee come from the server reply passed in by handleResult; if either
            // key is missing, getString throws and no recharge starts. The loading view shown
            // above is hidden in OnPayNotify once YSDK reports back.
            YSDKApi.recharge(params.getString("zoneid"), params.getString("total_fee"), false, null, "ysdkExt", this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起支付
     */
    @Override
    public void submitPayOrder(final String params) {
        // A null params string does nothing at all: no toast, no request, no callback.
        if (params != null) {
            try {
                // Stored before parsing so OnPayNotify can resend this exact string after a YSDK
                // recharge succeeds.
                rechargeParams = params;
                JSONObject json = new JSONObject(params);
                //自动填充支付参数
                UserLoginRet ret = new UserLoginRet();
                YSDKApi.getLoginRecord(ret);
                // Without a valid YSDK login record the order cannot carry account data, so the
                // user is sent to log in again and nothing is posted.
                if (ret.flag != 0) {
                    reLogin();
                    return;
                }
                ePlatform platform = ePlatform.getEnum(ret.platform);
                if (platform == ePlatform.QQ || platform == ePlatform.WX) {
                    //先保存支付参数
                    SdkPrefs.getInstance().savePayParams(getApplicationContext(), params);
                    try {
                        json.put("openid", ret.open_id);
                        json.put("pf", ret.pf);
                        json.put("pfkey", ret.pf_key);
                        if (platform == ePlatform.QQ) {
                            json.put("openkey", ret.getPayToken());
                            json.put("account_type", "qq");
                        } else {
                            json.put("openkey", ret.getAccessToken());
                            json.put("account_type", "wx");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    reLogin();
                    return;
                }
                //发起支付请求
                showLoading();
                // The request body is the caller's JSON plus openid, pf, pfkey, openkey and
                // account_type; parseResult passes the reply through unchanged to handleResult.
                ApiClient.API.requestPay(getApplicationContext(), json, new JsonCallback<JSONObject>() {
                    @Override
                    protected JSONObject parse(JSONObject data) {
                        return parseResult(data);
                    }

                    @Override
                    protected void onSuccess(JSONObject data) {
                        handleResult(data);
                    }

                    protected JSONObject parseResult(JSONObject data) {
                        return data;
                    }

                    protected void handleResult(JSONObject result) {
                        hideLoading();
                        try {
                            //当op_type==1时去做腾讯支付,当op_type==2时上报支付成功,并传送订单号
                            if (result.isNull("op_type")) {
                                return;
                            }
                            // Example: a first reply {op_type:"1", zoneid, total_fee} starts the
                            // YSDK recharge; after payState 0, OnPayNotify resubmits
                            // rechargeParams, and a reply {op_type:"2", oid:"A1"} stores A1,
                            // clears the saved pay params and sends RESULT_PAY with total_fee and
                            // order_id A1.
                            if ("1".equals(result.getString("op_type"))) {
                                startRecharge(result);
                            } else if ("2".equals(result.getString("op_type"))) {
                                JSONObject orderInfo = new JSONObject();
                                try {
                                    //记录订单号并清空支付参数
                                    SdkPrefs.getInstance().saveOrderId(getApplicationContext(), result.optString("oid"));
                                    // Saving null clears the pending pay params now that the order
                                    // has an id.
                                    SdkPrefs.getInstance().savePayParams(getApplicationContext(), null);

                                    orderInfo.put("total_fee", totalFee);
                                    //订单号
                                    orderInfo.put("order_id", result.optString("oid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Sent even when building orderInfo threw, so the caller can
                                // receive an object missing total_fee or order_id.
                                sendResult(RESULT_PAY, orderInfo.toString());
                            } else {
                                // Any other op_type shows the server's msg when there is one, and
                                // otherwise nothing.
                                if (!result.isNull("msg")) {
                                    showToast(result.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // When op_type or msg cannot be read as a string, the whole reply is
                            // shown raw as a toast.
                            showToast(result.toString());
                        }
                    }

                    @Override
                    protected void onFailure(JSONObject result) {
                        // hideLoading runs before getString, so a failure reply without msg still
                        // hides the loading view, only without a toast.
                        try {
                            hideLoading();
                            showToast(result.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onError(String result) {
                        hideLoading();
                        showToast(result);
                    }

                    @Override
                    protected void onFinish() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when params is not valid JSON; the raw string is appended to the toast.
                showToast("参数有误" + params);
            }
        }
    }

    @Override
    public void OnPayNotify(PayRet ret) {
        Logger.log("OnPayNotify=" + ret.toString());
        hideLoading();
        String showMsg = null;
        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0:
                    //支付成功,再次提交支付参数
                    Logger.log("用户支付成功，支付金额" + ret.realSaveNum + ";"
                            + "使用渠道：" + ret.payChannel + ";"
                            + "发货状态：" + ret.provideState + ";"
                            + "业务类型：" + ret.extendInfo + ";"
                            + "建议查询余额：" + ret.toString());
                    // A successful payment repeats the server request with the original params, so
                    // that a reply with op_type "2" can report the order id to the caller.
                    submitPayOrder(rechargeParams);
                    break;
                case 2:
                    showMsg = "支付异常";
                    Logger.log("支付异常" + ret.toString());
                    break;
                case 1:
                    Logger.log("用户取消支付：" + ret.toString());
                    break;
                case -1:
                    Logger.log("用户支付结果未知，建议查询余额：" + ret.toString());
                    break;
                default:
                    break;
            }
        } else {
            switch (ret.flag) {
                // 3100 shows its own toast and starts a new login, leaving showMsg null so no
                // second toast follows.
                case 3100:
                    //登陆态过期重新登陆
                    Logger.log("登陆态过期，请重新登陆：" + ret.toString());
                    showToast("登录过期，请重新登陆");
                    reLogin();
                    break;
                case 4001:
                    Logger.log("用户取消支付：" + ret.toString());
                    break;
                case 4002:
                    Logger.log("支付失败，参数错误" + ret.toString());
                    showMsg = "支付失败，参数错误";
                    break;
                default:
                    showMsg = "支付异常";
                    Logger.log("支付异常" + ret.toString());
                    break;
            }
        }
        // Only payState 2, flag 4002 and unlisted flags set showMsg and produce a toast here;
        // cancels and unknown results are only logged.
        if (!TextUtils.isEmpty(showMsg)) {
            showToast(showMsg);
        }
    }
}
