/*
 * Keeps all SDK state in one private SharedPreferences file, gzyx_sdk, read through the given
 * context on each call; the class holds no state of its own. The server config is one JSON string
 * whose fields the config getters read with defaults. The user and the login record go through the
 * reflection-based mapping in toJson, fromJson and fields, while the pay and tracking methods use
 * plain keys and flags. Writes go through apply, so they are visible at once in this process while
 * the disk write finishes later.
 */
package com.melrolor.sdk.api.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.melrolor.sdk.api.bean.UserLogin;
import com.melrolor.sdk.api.bean.Users;
import com.melrolor.sdk.api.util.LoginCache;
import com.melrolor.sdk.api.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The SDK's stored state: ids, the server config, the user and login record, the pending order
 * and what tracking reported.
 */
public class SdkPrefs {
    private static final SdkPrefs INSTANCE = new SdkPrefs();

    public static SdkPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gzyx_sdk", Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key) {
        // Null when the key was never written; callers such as getPendingOrder pass that null on.
        return prefs(context).getString(key, null);
    }

    ////////////////////////////////////// server config //////////////////////////////////////

    public void saveSetting(Context context, String setting) {
        putString(context, "setting", setting);
    }

    /**
     * The stored server config; empty before any config came.
     */
    public JSONObject getSetting(Context context) {
        // A stored string that is not a JSON object, or no string at all, gives an empty object,
        // so every getter below falls back to its default.
        String setting = getString(context, "setting");
        try {
            return ResUtil.isEmpty(setting) ? new JSONObject() : new JSONObject(setting);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * On until the config turns it off, since the SDK reads it before any config came.
     */
    public boolean isYsdkEnabled(Context context) {
        return getSetting(context).optBoolean("ysdk_enabled", true);
    }

    public boolean needSdkLogin(Context context) {
        // Defaults to true like isYsdkEnabled; the getters below default to false or 0 when the
        // key is absent.
        return getSetting(context).optBoolean("need_sdk_login", true);
    }

    public boolean isYsdkAutoLogin(Context context) {
        return getSetting(context).optBoolean("ysdk_auto_login");
    }

    public boolean isAutoLogin(Context context) {
        return getSetting(context).optBoolean("auto_login");
    }

    public int getLoginMode(Context context) {
        // optInt turns a numeric string such as "2" into 2; any other non-numeric value gives 0.
        return getSetting(context).optInt("login_mode");
    }

    public int getAltLoginMode(Context context) {
        return getSetting(context).optInt("alt_login_mode");
    }

    /**
     * Whether the config's version_code is newer than the app's.
     */
    public boolean needUpdate(Context context) {
        try {
            // A config without version_code reads 0, which is never newer, so no update is needed.
            // Example: version_code 12 against an installed 10 gives true, and 10 against 10 gives
            // false.
            return getSetting(context).optInt("version_code") > context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    ////////////////////////////////////// user //////////////////////////////////////

    public void saveUsers(Context context, Users users) {
        // Stored as the bean's field map, and getUsers rebuilds it by field name, so renaming a
        // Users field leaves that field's earlier saved value unread.
        putString(context, "users", toJson(users).toString());
    }

    public Users getUsers(Context context) {
        return fromJson(getString(context, "users"), Users.class);
    }

    public void saveUserLogin(Context context, UserLogin userLogin) {
        putString(context, "user_login", toJson(userLogin).toString());
        // The record is also handed to LoginCache once it is queued for storage.
        LoginCache.put(userLogin);
    }

    public UserLogin getUserLogin(Context context) {
        return fromJson(getString(context, "user_login"), UserLogin.class);
    }

    /**
     * Whether the saved login came through YSDK.
     */
    public boolean isYsdkLogin(Context context) {
        UserLogin userLogin = getUserLogin(context);
        // With no saved record, or a source other than the exact string ysdk, the result is false.
        return userLogin != null && "ysdk".equals(userLogin.getSource());
    }

    public void savePermissions(Context context, Set<String> permissions) {
        // The set replaces any earlier list.
        prefs(context).edit().putStringSet("permissions", permissions).apply();
    }

    /**
     * Null until a list is stored.
     */
    public String[] getPermissions(Context context) {
        Set<String> permissions = prefs(context).getStringSet("permissions", null);
        // The array follows the stored set's iteration order, which need not be the order the
        // caller had.
        return permissions == null ? null : permissions.toArray(new String[0]);
    }

    ////////////////////////////////////// pay //////////////////////////////////////

    /**
     * The order being paid is the pending order until it completes.
     */
    public void savePayParams(Context context, String params) {
        // Shares the pending_order key with setPendingOrder, so whichever of the two runs last
        // wins.
        setPendingOrder(context, params);
    }

    public void setPendingOrder(Context context, String order) {
        // A null order removes the key, as SharedPreferences.Editor.putString does with null.
        putString(context, "pending_order", order);
    }

    public String getPendingOrder(Context context) {
        return getString(context, "pending_order");
    }

    public void saveOrderId(Context context, String orderId) {
        putString(context, "order_id", orderId);
    }

    ////////////////////////////////////// tracking //////////////////////////////////////

    /**
     * Whether today is not the day of the first launch; the first call records that day.
     */
    public boolean isNewDay(Context context) {
        // Trace: the first call ever stores day A and returns false. Later calls on day A return
        // false, and every call on any other day returns true, because first_day is never written
        // again.
        String firstDay = getString(context, "first_day");
        if (firstDay == null) {
            putString(context, "first_day", today());
            return false;
        }
        return !firstDay.equals(today());
    }

    /**
     * Whether today was reported already; today counts as reported from now on.
     */
    public boolean isReportedToday(Context context) {
        // Reading and marking happen together: the first call on a day returns false and a second
        // call on the same day returns true, so a caller that only wants to check must not call
        // it.
        boolean reported = today().equals(getString(context, "reported_day"));
        putString(context, "reported_day", today());
        return reported;
    }

    private String today() {
        // The date uses the device's default time zone, so a new day starts at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public boolean isStartReported(Context context) {
        // Only ever set to true; nothing here clears it.
        return prefs(context).getBoolean("start_reported", false);
    }

    public void setStartReported(Context context) {
        prefs(context).edit().putBoolean("start_reported", true).apply();
    }

    public boolean isOrderReported(Context context) {
        return prefs(context).getBoolean("order_reported", false);
    }

    public void setOrderReported(Context context) {
        prefs(context).edit().putBoolean("order_reported", true).apply();
    }

    ////////////////////////////////////// beans as JSON //////////////////////////////////////

    public static JSONObject toJson(Object bean) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(bean.getClass())) {
                // Each field becomes a key named after it. A null field value removes the key, so
                // unset fields are left out of the request. A failure is printed and the partly
                // filled object is returned.
                json.put(field.getName(), field.get(bean));
            }
        } catch (IllegalAccessException | JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The bean that the JSON text holds, or null when there is none.
     */
    public static <T> T fromJson(String text, Class<T> type) {
        try {
            // Empty or null text and text that is not a JSON object both give null.
            return ResUtil.isEmpty(text) ? null : fromJson(new JSONObject(text), type);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        try {
            // newInstance needs a no-argument constructor it can reach, and both beans have the
            // implicit public one; when it fails, null is returned.
            T bean = type.newInstance();
            for (Field field : fields(type)) {
                // Absent keys and JSON null leave the field at its default of null, false or 0.
                if (!json.isNull(field.getName())) {
                    // The field's Java type picks the reader. boolean and long are converted, and
                    // every other field is read as text, so a numeric user_id of 123 becomes
                    // "123". This matches the String, boolean and long fields the two beans
                    // declare.
                    Object value = field.getType() == boolean.class ? json.optBoolean(field.getName())
                            : field.getType() == long.class ? json.optLong(field.getName())
                            : json.optString(field.getName());
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            // Static and synthetic fields are skipped so that constants and generated fields do
            // not become JSON keys, and setAccessible lets private fields be read and written.
            // Only the class's own fields are taken, not those of a superclass.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
