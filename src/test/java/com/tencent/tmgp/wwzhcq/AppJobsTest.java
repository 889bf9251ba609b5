/*
 * End-to-end Robolectric tests of the app, most of them driving MainActivity and the SDK through
 * the AppRun rule, which starts the local server, resets statics, launches the app and plays the
 * system between steps. Work happens asynchronously, so each check follows a wait: run.until for
 * server calls, log lines or screens, or run.pass to move main-looper time. Private SDK state is
 * reached by reflection and Robolectric shadows.
 */
package com.tencent.tmgp.wwzhcq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.sdk.api.util.Logger;
import com.melrolor.sdk.ui.GZYXActivity;
import com.melrolor.ysdk.login.YsdkLoginSdk;
import com.qq.gdt.action.d.i;
import com.tencent.tmgp.wwzhcq.weblib.ui.WebDialog;
import com.tencent.tmgp.wwzhcq.weblib.view.GWebView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    @Rule
    public final AppRun run = new AppRun();
    private final SdkPrefs prefs = SdkPrefs.getInstance();

    /**
     * Reads MainActivity's private SDK field from the launched activity, so run.start() must come
     * first; before that run.main is null.
     */
    private YsdkLoginSdk sdk() throws Exception {
        Field field = MainActivity.class.getDeclaredField("mGzyxsdkapi");
        field.setAccessible(true);
        return (YsdkLoginSdk) field.get(run.main.get());
    }

    @Test
    public void startSetsUpTheSdkAsksPermissionsAndClosesADuplicate() throws Exception {
        run.start();
        // Waits until the install report was sent exactly once and every SDK screen has finished.
        run.until(() -> run.count("/app/InstallData/userInstall") == 1 && run.screens.isEmpty());
        assertEquals("1001", prefs.getString(run.app, "game_id"));
        assertEquals("1", prefs.getString(run.app, "channel_id"));
        assertEquals("local-dev-sign", prefs.getString(run.app, "gzyx_sign"));
        assertEquals(5, prefs.getPermissions(run.app).length);
        assertTrue(AppRun.logged("onCreate " + run.main.get()) && AppRun.logged("handleIntent"));

        // The log is cleared here so the handleIntent check below can only match the second
        // launch.
        ShadowLog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second MainActivity is expected to finish itself straight away while the first one is
        // still alive.
        assertTrue(second.isFinishing());
        assertTrue(AppRun.logged("handleIntent"));
    }

    /**
     * Sets the active network (null means offline), opens the SDK screen with fragment tag 38, and
     * returns the permissions it asked for. If it asked for none, it must already be finishing,
     * and an empty array comes back.
     */
    private String[] asked(NetworkInfo network) {
        shadowOf((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        GZYXActivity screen = Robolectric.buildActivity(GZYXActivity.class,
                new Intent(run.app, GZYXActivity.class).putExtra("SHOW_TAG_FRAGMENT", 38)).setup().get();
        if (shadowOf(screen).getLastRequestedPermission() == null) {
            assertTrue(screen.isFinishing());
            return new String[0];
        }
        return shadowOf(screen).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void permissionListAndInstallReport() throws Exception {
        run.start();
        NetworkInfo online = ((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        assertEquals(5, asked(online).length);
        // Narrowing the result permissions to one changes what the next screen asks for; an empty
        // array makes it ask for nothing.
        sdk().setResultPermissions(run.app, new String[]{Manifest.permission.READ_PHONE_STATE});
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked(online));
        sdk().setResultPermissions(run.app, new String[0]);
        assertEquals(0, asked(online).length);
        run.until(() -> run.count("/app/InstallData/userInstall") == 1);
        // Opened offline, the screen must not send a second install report: after 100 ms the count
        // is still one.
        asked(null);
        run.pass(100);
        assertEquals(1, run.count("/app/InstallData/userInstall"));
    }

    @Test
    public void pageCalls() throws Exception {
        run.start();
        run.login("qq");
        GWebView page = run.page();
        // The time lets the fragment transactions commit before the "load" tag is looked up.
        run.pass(50);
        assertNotNull(run.main.get().getFragmentManager().findFragmentByTag("load"));
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        run.pass(50);
        assertNull(run.main.get().getFragmentManager().findFragmentByTag("load"));

        run.js().toast("你好");
        run.pass(20);
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        run.js().openUrl("http://localhost:18765/kefu.html");
        run.pass(20);
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebDialog's content view is its WebView, the first child of android.R.id.content.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:18765/kefu.html", shadowOf(web).getLastLoadedUrl());

        run.js().submitGameInfo("{\"role_id\":\"r1\",\"level\":3}");
        run.js().upGameInfo("{\"role_id\":\"r1\",\"level\":4}");
        // Both bridge calls should reach the log with result code 0. Waiting for the later one
        // (level 4) and then checking the earlier one (level 3) avoids racing either.
        run.until(() -> AppRun.logged("0提交用户信息{\"role_id\":\"r1\",\"level\":4"));
        assertTrue(AppRun.logged("0提交用户信息{\"role_id\":\"r1\",\"level\":3"));

        String link = "intent://open#Intent;scheme=weixin;package=com.tencent.mm;end";
        // The client takes over an intent: link. With no app to resolve it, a toast appears. Once
        // a ResolveInfo for the parsed intent is registered, the same link gives no toast.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals("请先安装对应客户端", ShadowToast.getTextOfLatestToast());
        Intent target = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mm";
        info.activityInfo.name = "com.tencent.mm.Main";
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(target, info);
        ShadowToast.reset();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksAndOnlyConfirmingCloses() throws Exception {
        run.start();
        run.main.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run.pass(10);
        assertFalse(run.main.get().isFinishing());
        run.main.get().onBackPressed();
        SecurityManager before = System.getSecurityManager();
        // Confirming is expected to end the process with status 0. checkExit turns that into a
        // SecurityException so the test JVM survives. The empty checkPermission lets other checks,
        // including restoring the old manager in finally, pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            run.pass(10);
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(run.main.get().isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        // A config version_code of 2 triggers the download. The install intent must carry the APK
        // MIME type and the exact bytes of the stub file, and updating must be cleared afterwards.
        run.server.config.put("version_code", 2);
        run.start();
        run.until(() -> !run.others.isEmpty());
        Intent install = run.others.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/update.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertFalse(Logger.updating);
    }

    @Test
    public void needUpdateComparesTheConfigVersionWithTheApp() throws Exception {
        // Going by this table, only a config value above 1 needs an update: 0 → false, 1 → false,
        // 2 → true.
        int[] versions = {0, 1, 2};
        boolean[] need = {false, false, true};
        for (int k = 0; k < versions.length; k++) {
            prefs.saveSetting(run.app, new JSONObject().put("version_code", versions[k]).toString());
            assertEquals(need[k], prefs.needUpdate(run.app));
        }
    }

    @Test
    public void kefuIconOpensTheServicePage() throws Exception {
        run.start();
        run.until(() -> run.chooser() != null);
        // pass(500) runs 50 steps of 10 ms, moving past the 500 ms window of ResUtil.isFastClick
        // so the tap is not dropped.
        run.pass(500);
        run.view(run.chooser(), "gz_title_logo_iv_kefu").performClick();
        run.pass(10);
        // The kefu icon leaves the app through a system intent whose data is the service page URL.
        assertEquals("http://localhost:18765/kefu.html", run.others.get(0).getDataString());
    }

    @Test
    public void sdkCallsForTheGame() throws Exception {
        run.start();
        run.login("qq");
        YsdkLoginSdk sdk = sdk();
        // Uses the user id that the local server's QQ login returns.
        assertEquals("10001", sdk.getUserInfo(run.app).getUser_id());
        sdk.createRole(run.app, new JSONObject().put("role_id", "r9").put("role_name", "甲"));
        sdk.roleRename(run.app, new JSONObject().put("role_id", "r9").put("role_name", "乙"));
        sdk.submitData(run.app, new JSONObject().put("level", 2));
        // submitData without role_id is expected to log code 10004. Waiting for that line also
        // lets the two earlier role calls finish before they are checked.
        run.until(() -> AppRun.logged("10004提交用户信息缺少role_id"));
        assertTrue(AppRun.logged("0创建角色{\"role_id\":\"r9\""));
        assertTrue(AppRun.logged("\"role_name\":\"乙\"") && AppRun.logged("\"action\":\"roleRename\""));
        ShadowLog.reset();
        sdk.onStop(run.main.get());
        sdk.onRestart(run.main.get());
        // Both lifecycle calls are expected to log under a tag starting with YSDK.
        assertTrue(AppRun.logged("YSDK", "onStop") && AppRun.logged("YSDK", "onRestart"));
    }

    @Test
    public void buglyExtrasAndWechatEntries() throws Exception {
        run.start();
        // The crash message is expected to carry today's date in yyyy-MM-dd form.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(sdk().OnCrashExtMessageNotify().startsWith("new Upload extra crashing message for bugly on " + day));
        assertEquals(0, sdk().OnCrashExtDataNotify().length);
        // Each WeChat entry activity must log the intent it was started with and then finish.
        for (Class<? extends Activity> entry : new Class[]{com.tencent.tmgp.ljzdfj.wxapi.WXEntryActivity.class,
                com.tencent.tmgp.txdzzgj.wxapi.WXEntryActivity.class}) {
            ShadowLog.reset();
            Activity activity = Robolectric.buildActivity(entry, new Intent("wx.callback")).setup().get();
            assertTrue(activity.isFinishing());
            assertTrue(AppRun.logged("handleIntent Intent { act=wx.callback"));
        }
    }

    @Test
    public void rsaEncryptsEveryTextIn117ByteBlocks() {
        // The expected length is 128 decoded bytes for each started run of 117 characters. 10 and
        // 117 characters give one block; 118 gives two; 500 gives ceil(500/117) = 5 blocks, so 640
        // bytes.
        int[] sizes = {10, 117, 118, 500};
        int[] blocks = {1, 1, 2, 5};
        for (int k = 0; k < sizes.length; k++) {
            String text = new String(new char[sizes[k]]).replace('\0', 'a');
            assertEquals(128 * blocks[k], Base64.decode(i.a(text), Base64.DEFAULT).length);
        }
    }
}
