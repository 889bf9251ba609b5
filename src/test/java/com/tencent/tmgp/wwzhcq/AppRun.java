package com.tencent.tmgp.wwzhcq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrolor.sdk.api.network.download.DownloadService;
import com.melrolor.sdk.api.util.LoginCache;
import com.melrolor.sdk.api.util.ResUtil;
import com.melrolor.sdk.ui.GZYXActivity;
import com.melrolor.server.SdkServer;
import com.melrolor.ysdk.login.LoginDialog;
import com.melrolor.ysdk.openapi.GZYSDK;
import com.tencent.tmgp.wwzhcq.weblib.ie.YXJavascriptInterface;
import com.tencent.tmgp.wwzhcq.weblib.view.GWebView;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the system for a test (as its rule): the server replacement up, MainActivity launched, the SDK screens
 * and services that the app starts run in turn, the user granting permissions, results handed
 * back, time passing on the main looper.
 */
public class AppRun extends ExternalResource {
    public SdkServer server;
    public Application app;
    public ActivityController<MainActivity> main;
    /**
     * SDK screens started and not yet finished.
     */
    public final List<ActivityController<GZYXActivity>> screens = new ArrayList<>();
    /**
     * Other activities the app asked the system for (pages, installs, apps).
     */
    public final List<Intent> others = new ArrayList<>();
    /**
     * The request code of each screen, kept at the same index as in screens.
     */
    private final List<Integer> requestCodes = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics are reset before the server starts, so nothing carries over from the last test.
        newProcess();
        server = new SdkServer();
    }

    @Override
    protected void after() {
        // The server is stopped after every test, whether it passed or failed.
        server.stop();
    }

    /**
     * What a new process starts with: statics as the class loader leaves them.
     */
    public static void newProcess() throws Exception {
        set(MainActivity.class, "mActivity", null);
        set(GZYSDK.class, "initialized", false);
        set(LoginCache.class, "login", null);
        set(LoginCache.class, "altLogin", null);
        set(ResUtil.class, "lastClickTime", 0L);
        set(YSDKApi.class, "session", null);
        set(YSDKApi.class, "rechargePayment", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * Lets time pass until the condition holds; fails after 10 s.
     */
    public void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses real time, because looper time moves only when served.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            serve();
            // A short real sleep lets the server thread answer.
            Thread.sleep(2);
        }
    }

    /**
     * Lets ms of main-looper time pass, serving what comes up.
     */
    public void pass(int ms) throws InterruptedException {
        // Each step idles 10 ms of looper time: pass(50) takes 5 steps, and pass(5) still takes
        // one.
        for (int i = 0; i < ms; i += 10) {
            serve();
            Thread.sleep(1);
        }
    }

    /**
     * How many calls the server had to paths starting with path whose body holds each of parts.
     */
    public long count(String path, String... parts) {
        // Read under the server's monitor; whatever appends to calls must hold the same lock.
        synchronized (server) {
            return server.calls.stream().filter(c -> c.startsWith(path) && Arrays.stream(parts).allMatch(c::contains)).count();
        }
    }

    /**
     * The last call the server had to path.
     */
    public String last(String path) {
        synchronized (server) {
            // reduce keeps the latest match, and the result is null when there is none.
            return server.calls.stream().filter(c -> c.startsWith(path)).reduce((a, b) -> b).orElse(null);
        }
    }

    /**
     * The app closed and launched again in a new process, its stored data kept.
     */
    public MainActivity relaunch() throws Exception {
        // The old activity and its dialogs are closed, so chooser() cannot find a stale chooser.
        main.pause().stop().destroy();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Statics are reset, then Application.onCreate runs again as in a fresh process; stored
        // preferences stay.
        newProcess();
        app.onCreate();
        return start();
    }

    public View view(Dialog dialog, String id) {
        return dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /**
     * The user taps QQ or WeChat ("wx") on the YSDK chooser once it shows.
     */
    public void choose(String platform) throws InterruptedException {
        until(() -> chooser() != null);
        pass(500);
        // View ids are gz_ysdk_login_iv_ followed by qq or wx.
        view(chooser(), "gz_ysdk_login_iv_" + platform).performClick();
    }

    /**
     * The YSDK chooser on screen, or null.
     */
    public LoginDialog chooser() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoginDialog && dialog.isShowing()) {
                return (LoginDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The game page once it is in the root layout.
     */
    public GWebView page() {
        FrameLayout root = main.get().findViewById(R.id.root_layout);
        // Null until the game page is the root's first child.
        return root.getChildCount() > 0 && root.getChildAt(0) instanceof GWebView ? (GWebView) root.getChildAt(0) : null;
    }

    /**
     * The page's JavaScript bridge.
     */
    public YXJavascriptInterface js() {
        return (YXJavascriptInterface) shadowOf(page()).getJavascriptInterface("android");
    }

    /**
     * The shown view under root whose text is text, or null.
     */
    public static TextView text(View root, String text) {
        // Depth-first, and the first match wins; a hidden view with the same text is skipped.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether the log holds a line with text.
     */
    public static boolean logged(String text) {
        // An empty tag prefix matches every tag.
        return logged("", text);
    }

    /**
     * Whether the log holds a line with text under a tag starting with tag.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void login(String platform) throws InterruptedException {
        choose(platform);
        until(() -> page() != null);
    }

    private void serve() {
        // 10 ms of looper time, then whatever the app asked of the system.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        system();
    }

    private void system() {
        ShadowActivity.IntentForResult started;
        // Drained fully, because one step may start several activities.
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(GZYXActivity.class.getName())) {
                ActivityController<GZYXActivity> screen = Robolectric.buildActivity(GZYXActivity.class, intent).setup();
                screens.add(screen);
                requestCodes.add(started.requestCode);
                // The user allows what the screen asks for at once.
                grantAsked(screen.get());
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                others.add(intent);
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // DownloadService is run by hand: created and given one start command.
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        }
        // Goes backwards, so removing by index leaves the entries still to visit in place.
        for (int i = screens.size() - 1; i >= 0; i--) {
            GZYXActivity screen = screens.get(i).get();
            if (screen.isFinishing()) {
                int requestCode = requestCodes.remove(i);
                screens.remove(i).pause().stop().destroy();
                // A negative request code means the screen was started without a result, so
                // nothing is reported back.
                if (requestCode >= 0) {
                    main.get().onActivityResult(requestCode, shadowOf(screen).getResultCode(),
                            shadowOf(screen).getResultIntent());
                }
            }
        }
    }

    /**
     * The user allows what the screen asks for.
     */
    private void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            Log.i("System", activity + " asked for " + Arrays.toString(asked.requestedPermissions) + ": allowed");
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // Every permission asked for is answered as granted.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
    }
}
