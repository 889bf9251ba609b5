package com.melrolor.sdk.api.util;

import android.util.Log;

public class Logger {
    /**
     * Raised when the config names a newer version; updating stays up while it downloads.
     */
    public static boolean updateAvailable;
    public static boolean updating;

    public static void log(String msg) {
        // Every message goes out at debug level under the tag GZYX.
        Log.d("GZYX", msg);
    }
}
