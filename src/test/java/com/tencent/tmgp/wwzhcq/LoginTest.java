/*
 * End-to-end Robolectric tests of login through the whole app against the local SdkServer, driven
 * by AppRun: starting, choosing a platform, relaunching, and reading the page the main activity
 * loads. Results are checked in stored SdkPrefs users and logins, in server calls counted by path,
 * and in whether YSDK still holds a session. The tests cover chooser login and switching accounts,
 * base-screen login, skipping the chooser on a saved record, retry when the config can't be
 * fetched, and server-side login errors.
 */
package com.tencent.tmgp.wwzhcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.melrolor.sdk.api.bean.Users;
import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.sdk.api.ui.view.RetryDialog;
import com.melrolor.server.SdkServer;
import com.tencent.tmgp.wwzhcq.weblib.view.GWebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppRun run = new AppRun();
    private final SdkPrefs prefs = SdkPrefs.getInstance();

    /**
     * getLoginRecord sets flag 3100 when no session exists and 0 when one does, so this is true
     * only while signed in.
     */
    private static boolean ysdkSignedIn() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret.flag == 0;
    }

    /**
     * Counts loginByThirdParty calls the server has seen in this test.
     */
    private long serverLogins() {
        return run.count("/app/User/loginByThirdParty");
    }

    @Test
    public void chooserLoginLoadsTheGamePageAndSwitchAccountStartsOver() throws Exception {
        run.start();
        run.login("qq");
        Users user = prefs.getUsers(run.app);
        // A first QQ login gets user 10001, marked registered, and logs a REGISTER action.
        assertEquals("10001", user.getUser_id());
        assertTrue(user.is_register());
        assertTrue(AppRun.logged("REGISTER"));
        assertEquals("QQ", prefs.getUserLogin(run.app).getPlatform());
        assertEquals("http://localhost:18765/game.html?user_id=10001", shadowOf(run.page()).getLastLoadedUrl());
        run.pass(50);
        assertNotNull(run.main.get().getFragmentManager().findFragmentByTag("load"));
        assertNotNull(AppRun.text(run.main.get().getWindow().getDecorView(), "用户10001，登录成功！"));

        // Switching account signs YSDK out and drops the page.
        AppRun.text(run.main.get().getWindow().getDecorView(), "切换账号").performClick();
        assertFalse(ysdkSignedIn());
        assertEquals(null, run.page());
        // QQ again reuses the install's stored openId, so the same user 10001 returns, now not
        // registered; WeChat yields another user, 10002.
        run.login("qq");
        assertEquals("10001", prefs.getUsers(run.app).getUser_id());
        assertFalse(prefs.getUsers(run.app).is_register());

        AppRun.text(run.main.get().getWindow().getDecorView(), "切换账号").performClick();
        run.login("wx");
        assertEquals("10002", prefs.getUsers(run.app).getUser_id());
        assertEquals("WX", prefs.getUserLogin(run.app).getPlatform());
    }

    @Test
    public void baseScreenLogsInThroughYsdkThenWithTheCachedLogin() throws Exception {
        // need_sdk_login false with auto_login true leads to the base screen; its QQ button logs
        // in with source "ysdk".
        run.server.config.put("need_sdk_login", false).put("auto_login", true);
        run.start();
        run.until(() -> run.screens.size() == 1 && AppRun.text(run.screens.get(0).get().getWindow().getDecorView(), "QQ登录") != null);
        AppRun.text(run.screens.get(0).get().getWindow().getDecorView(), "QQ登录").performClick();
        run.until(() -> run.page() != null);
        assertEquals("ysdk", prefs.getUserLogin(run.app).getSource());
        // Kept so the wait below can tell the new page from this one.
        GWebView first = run.page();

        run.server.config.put("auto_login", false);
        run.main.get().login();
        run.until(() -> run.screens.size() == 1 && AppRun.text(run.screens.get(0).get().getWindow().getDecorView(), "QQ登录") != null);
        AppRun.text(run.screens.get(0).get().getWindow().getDecorView(), "QQ登录").performClick();
        run.until(() -> run.page() != null && run.page() != first);
        String call = run.last("/app/User/loginByThirdParty");
        // With auto_login off, the second QQ click sends account_type qq, openkey and device; two
        // server logins in all.
        assertTrue(call, call.contains("\"account_type\":\"qq\"") && call.contains("\"openkey\"") && call.contains("\"device\""));
        assertEquals(2, serverLogins());
    }

    @Test
    public void savedRecordOrLiveSessionSkipTheChooser() throws Exception {
        run.start();
        run.login("qq");
        GWebView first = run.page();
        // Logging in again with a saved record makes one more server login and a new page without
        // the chooser.
        run.main.get().login();
        run.until(() -> serverLogins() == 2 && run.page() != first);
        assertTrue(AppRun.logged("已登录过，获取用户信息"));

        // YSDK is signed out before relaunch, yet a third server login and a page follow with no
        // chooser, and YSDK stays signed out.
        run.server.config.put("ysdk_auto_login", true);
        YSDKApi.logout();
        run.relaunch();
        run.until(() -> serverLogins() == 3 && run.page() != null);
        assertTrue(AppRun.logged("使用ysdk自动登录"));
        assertFalse(ysdkSignedIn());
        assertEquals(null, run.chooser());
    }

    @Test
    public void configUnreachableOffersCustomerServiceAndRetry() throws Exception {
        run.start();
        run.choose("qq");
        // With the server stopped, relaunching can't fetch the config and a RetryDialog appears.
        run.server.stop();
        run.relaunch();
        run.until(() -> ShadowDialog.getLatestDialog() instanceof RetryDialog);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button opens the kefu page as an ACTION_VIEW intent, found as the last
        // entry in run.others.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run.pass(10);
        Intent kefu = run.others.get(run.others.size() - 1);
        assertEquals(Intent.ACTION_VIEW, kefu.getAction());
        assertEquals("http://localhost:18765/kefu.html", kefu.getDataString());

        // A fresh server replaces the stopped one before the positive button retries.
        run.server = new SdkServer();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.login("wx");
    }

    @Test
    public void serverLoginErrors() throws Exception {
        // A non-empty login_notice is shown in an AlertDialog while YSDK stays signed in.
        run.server.config.put("login_notice", "服务器维护中");
        run.start();
        run.choose("qq");
        run.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("服务器维护中", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(ysdkSignedIn());

        // Game id "9" makes the login fail with a toast, signs YSDK out and leaves no page.
        run.server.config.put("login_notice", "").put("game_id", "9");
        run.choose("qq");
        run.until(() -> "游戏不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ysdkSignedIn());
        assertEquals(null, run.page());
    }
}
