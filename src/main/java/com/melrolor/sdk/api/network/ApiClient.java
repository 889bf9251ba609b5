/*
 * Sends each SDK request as a JSON POST whose body gains the stored game_id, channel_id and sign.
 * The connection runs on one background thread, so requests go out one at a time in call order,
 * and every outcome is posted back to the main looper. The two call overloads turn the raw body
 * into either ApiCallback's code-and-text form or JsonCallback's parsed form. The public methods
 * only pick the path, while initConfig and report also store results in SdkPrefs.
 */
package com.melrolor.sdk.api.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrolor.sdk.api.bean.UserLogin;
import com.melrolor.sdk.api.bean.Users;
import com.melrolor.sdk.api.util.DensityUtils;
import com.melrolor.sdk.api.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's server calls: JSON posted to the manifest's api_base_url off the main thread, answers
 * on the main thread. An answer is {"res_code": 0, "data": {...}} or an error body with res_code
 * and err_msg.
 */
public enum ApiClient {
    /**
     * A single constant, so the executor below is shared by every caller in the process.
     */
    API;

    /**
     * One thread means a slow request delays every later one, and requests are handled in
     * submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Fetches the server config and stores it; start tells the server whether the app is starting.
     */
    public void initConfig(final Context context, boolean start, final ApiCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "is_start", start);
        call(context, "/app/Config/getConfig", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String content) {
                // Saved before the caller is told, so a callback that reads SdkPrefs settings
                // already sees the new config; content is the answer's data as text, which
                // getSetting later parses.
                SdkPrefs.getInstance().saveSetting(context, content);
                callback.onSuccess(code, content);
            }

            @Override
            public void onFailure(int code, String content) {
                callback.onFailure(code, content);
            }
        });
    }

    public void userInstall(Context context, ApiCallback callback) {
        call(context, "/app/InstallData/userInstall", new JSONObject(), callback);
    }

    public void loginByThirdParty(Context context, UserLogin userLogin, JsonCallback<Users> callback) {
        // The record's non-null fields become the params, keyed by field name.
        loginByThirdParty(context, SdkPrefs.toJson(userLogin), callback);
    }

    public void loginByThirdParty(Context context, JSONObject params, JsonCallback<Users> callback) {
        call(context, "/app/User/loginByThirdParty", params, callback);
    }

    public void requestPay(Context context, JSONObject params, JsonCallback<JSONObject> callback) {
        call(context, "/app/Pay/requestPay", params, callback);
    }

    public void queryOrder(Context context, JSONObject params, JsonCallback<JSONObject> callback) {
        call(context, "/app/Pay/queryOrder", params, callback);
    }

    public void submitData(Context context, JSONObject params, ApiCallback callback) {
        call(context, "/app/Role/submitData", params, callback);
    }

    public void createRole(Context context, JSONObject params, ApiCallback callback) {
        call(context, "/app/Role/createRole", params, callback);
    }

    public void roleRename(Context context, JSONObject params, ApiCallback callback) {
        call(context, "/app/Role/roleRename", params, callback);
    }

    /**
     * Tracking report of the given type; a report 4 (start) or 3 (order) that succeeds is stored
     * as done.
     */
    public void report(final Context context, String source, final int type, String orderId) {
        JSONObject params = new JSONObject();
        put(params, "source", source);
        put(params, "type", type);
        put(params, "order_id", orderId);
        call(context, "/app/Report/report", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String content) {
                // A success of any other type is not recorded, and a failure is only logged, so
                // the flag stays false and a later report can be sent again.
                if (type == 4) {
                    SdkPrefs.getInstance().setStartReported(context);
                } else if (type == 3) {
                    SdkPrefs.getInstance().setOrderReported(context);
                }
            }

            @Override
            public void onFailure(int code, String content) {
                Logger.log("上报失败" + type + content);
            }
        });
    }

    /**
     * A missing res_code reads as 0 through optInt, so a body like {"data":{}} counts as success.
     * On success the data field is passed as text: an object becomes its JSON text, and an absent
     * field becomes an empty string. The code -1 marks no body at all.
     */
    private void call(Context context, String path, JSONObject params, final ApiCallback callback) {
        post(context, path, params, new Answer() {
            @Override
            public void onAnswer(JSONObject body, String error) {
                if (body == null) {
                    callback.onFailure(-1, error);
                } else if (body.optInt("res_code") != 0) {
                    callback.onFailure(body.optInt("res_code"), body.optString("err_msg"));
                } else {
                    callback.onSuccess(0, body.optString("data"));
                }
            }
        });
    }

    /**
     * Data that is absent or not an object is parsed as an empty object, so parse must cope with
     * {}. A null from parse is turned into onError. onFinish follows each of the three outcomes,
     * which lets callers hide a loading dialog there.
     */
    private <T> void call(Context context, String path, JSONObject params, final JsonCallback<T> callback) {
        post(context, path, params, new Answer() {
            @Override
            public void onAnswer(JSONObject body, String error) {
                if (body == null) {
                    callback.onError(error);
                } else if (body.optInt("res_code") != 0) {
                    callback.onFailure(body);
                } else {
                    JSONObject data = body.optJSONObject("data");
                    T result = callback.parse(data == null ? new JSONObject() : data);
                    if (result == null) {
                        callback.onError("数据解析失败");
                    } else {
                        callback.onSuccess(result);
                    }
                }
                callback.onFinish();
            }
        });
    }

    /**
     * Bridge between post and the two call overloads: body is null exactly when error is set.
     */
    private interface Answer {
        void onAnswer(JSONObject body, String error);
    }

    /**
     * Posts params with the game's ids and sign; the answer, or the reason there is none, comes
     * on the main thread.
     */
    private void post(Context context, String path, JSONObject params, final Answer answer) {
        Context app = context.getApplicationContext();
        final String url = DensityUtils.getMetaData(app, "api_base_url") + path;
        // These keys are written into the caller's own params object, so a reused object keeps
        // them. A value that was never stored is null, and JSONObject.put with a null value
        // removes the key.
        put(params, "game_id", SdkPrefs.getInstance().getString(app, "game_id"));
        put(params, "channel_id", SdkPrefs.getInstance().getString(app, "channel_id"));
        put(params, "sign", SdkPrefs.getInstance().getString(app, "gzyx_sign"));
        // Serialized now, on the calling thread, so later changes to params do not reach the
        // request.
        final String body = params.toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String error = null;
                try {
                    // setDoOutput makes the connection send a POST. A status of 400 or more makes
                    // getInputStream throw an IOException, so a server error page ends as the
                    // generic network error rather than as a res_code.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 10 s each for connecting and for reading; a timeout throws an IOException
                    // that is handled below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    // A body that is not a JSON object throws JSONException and is treated the
                    // same as a network failure.
                    result = new JSONObject(read(connection.getInputStream()));
                } catch (IOException | JSONException e) {
                    error = "网络异常，请稍后重试";
                    Logger.log(url + " " + e);
                }
                final JSONObject answerBody = result;
                final String answerError = error;
                // The answer always runs on the main thread, so callbacks may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(answerBody, answerError);
                    }
                });
            }
        });
    }

    /**
     * Reads to the end of the stream and decodes as UTF-8 whatever charset the server declares;
     * try-with-resources closes the stream even when reading fails.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * put throws for a null key or a non-finite number such as NaN; that error is printed and the
     * key is skipped rather than failing the call.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
