package com.melrolor.sdk.api.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

/**
 * Looks up resources by name, since the SDK is packed into apps with their own R classes.
 */
public class ResUtil {
    private static long lastClickTime;

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        // Looked up in the running app's package; 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * True for a click within 500 ms of the last one that went through.
     */
    public static boolean isFastClick() {
        // Uptime rather than wall time, so changing the clock cannot block clicks or let them
        // through.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return true;
        }
        // Only a click that goes through restarts the window, so steady rapid tapping gets one
        // click through about every 500 ms.
        lastClickTime = now;
        return false;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
