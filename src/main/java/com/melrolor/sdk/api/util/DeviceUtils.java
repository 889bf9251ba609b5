package com.melrolor.sdk.api.util;

import android.content.Context;
import android.os.Build;

import com.melrolor.sdk.api.network.SdkPrefs;

public class DeviceUtils {

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * Whether the SDK's own login runs on this Android version: the server config's min_sdk, if
     * it sets one, must not be above it.
     */
    public static boolean isSupported(Context context) {
        // optInt gives 0 when min_sdk is missing, so every Android version passes then.
        return Build.VERSION.SDK_INT >= SdkPrefs.getInstance().getSetting(context).optInt("min_sdk");
    }
}
