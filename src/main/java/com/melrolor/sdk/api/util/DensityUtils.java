package com.melrolor.sdk.api.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrolor.sdk.api.network.SdkPrefs;

import org.json.JSONObject;

/**
 * Manifest meta-data, stored server settings, dp sizes and the network state.
 */
public class DensityUtils {

    /**
     * A value of the application's manifest meta-data as text, or null when it is not there.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data for the application at all.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // toString because meta-data values may be numbers or booleans as well as strings.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A value of the server config that SdkPrefs stored, or null before any config came.
     */
    public static String getSetting(Context context, String key) {
        JSONObject setting = SdkPrefs.getInstance().getSetting(context);
        // isNull covers both a missing key and a JSON null; optString alone would never give null.
        return setting.isNull(key) ? null : setting.optString(key);
    }

    public static int dp2px(Resources resources, int dp) {
        // Adding 0.5 before the cast rounds to nearest for non-negative sizes: 3 dp at density 1.5
        // is 4.5, plus 0.5 is 5.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
