/*
 * Reads the ad_sdk_setting value and, when it starts with txyyb and has at least three fields,
 * initializes GDTAction. logAction then sends START_APP, REGISTER and PURCHASE events both to
 * GDTAction and to ApiClient.API.report, using SdkPrefs to decide next-day and once-only reports.
 * The static initialized flag must be set by init before logAction does anything.
 */
package com.melrolor.ysdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melrolor.sdk.api.util.DensityUtils;
import com.melrolor.sdk.api.util.Logger;
import com.melrolor.sdk.api.network.ApiClient;
import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.ysdk.login.YsdkLoginSdk;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class GZYSDK {
    private static boolean initialized = false;

    public static void init(Context context) {

        String ad_sdk_setting = DensityUtils.getSetting(context,"ad_sdk_setting");
        if (!TextUtils.isEmpty(ad_sdk_setting)){
            // The setting is pipe-separated: "txyyb|A|B" splits into three parts and passes A and
            // B to GDTAction.init. Fewer parts or another first field leaves initialized false.
            String[] split = ad_sdk_setting.split("\\|");
            if (split.length>2){
                if (split[0].equals("txyyb")){
                    GDTAction.init(context, split[1],split[2]);
                    Log.d("GZYSDK","初始化了广点通sdk"+ad_sdk_setting);

                    initialized = true;
                }
            }
        }
    }

    /**
     * Each call builds a new YsdkLoginSdk; the ids and sign are passed on unchecked.
     */
    public static GZYSDKAPI createGZYSDK(Activity main, GZYSDKCallback callback, String gameId, String channelId, String sign) {
        return new YsdkLoginSdk(main, callback,gameId,channelId,sign);

    }

    public static void logAction(Context context, String action, JSONObject el) {
        if (!initialized) {
            Logger.log("没有配置广点通logAction----"+action+el);

            return;
        }

        // Actions other than these three are silently ignored.
        if (action.equals("START_APP")){
            // On a new day not yet reported, START_APP is sent with length_of_stay 1; otherwise
            // the plain action is sent.
            if (SdkPrefs.getInstance().isNewDay(context) && !SdkPrefs.getInstance().isReportedToday(context)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("length_of_stay", 1);
                    GDTAction.logAction("START_APP",jsonObject);
                    Log.d("GZYSDK","调用了广点通logAction----上报了次日");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                GDTAction.logAction(action);
            }

            // Server report code 4 is sent only while SdkPrefs says the start is unreported.
            if (!SdkPrefs.getInstance().isStartReported(context)){
                ApiClient.API.report(context, "txyyb", 4, null);
            }
        }else if (action.equals("REGISTER")){
            Log.d("GZYSDK","调用了广点通logAction----注册");
            GDTAction.logAction(action);
            ApiClient.API.report(context, "txyyb", 1, null);

        }else if (action.equals("PURCHASE")){
            // Later steps read order_id from el, so a PURCHASE without data is dropped before
            // anything is sent.
            if (el == null) {return;}
            SdkPrefs.getInstance().saveSetting(context,"");
            if (!SdkPrefs.getInstance().isNewDay(context)){
                GDTAction.logAction("ADD_TO_CART",el);
                Log.d("GZYSDK","调用了广点通logAction----ADD_TO_CART");

                if (!SdkPrefs.getInstance().isOrderReported(context)){
                    GDTAction.logAction("COMPLETE_ORDER",el);
                    try {
                        Log.d("GZYSDK","调用了广点通logAction----COMPLETE_ORDER");
                        ApiClient.API.report(context, "txyyb", 3, el.getString("order_id"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            // PURCHASE is logged on every path that reaches here. A missing order_id throws
            // JSONException inside the try, so only report code 2 is skipped.
            GDTAction.logAction("PURCHASE",el);

            try {
                Log.d("GZYSDK","调用了广点通logAction----"+action+el.toString());

                ApiClient.API.report(context, "txyyb", 2, el.getString("order_id"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
