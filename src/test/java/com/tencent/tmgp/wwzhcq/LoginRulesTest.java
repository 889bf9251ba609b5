/*
 * Robolectric tests that pin how YsdkLoginSdk reacts to YSDK login, wakeup and relation
 * notifications, how it picks the channel id, how the GZYXActivity base screen's login buttons
 * answer each setting, and how LoadingDialog closes. setUp builds a plain Activity and an SDK on
 * channel "5", then installs a counting proxy as the YSDK user listener. Every proxy from `proxy`
 * bumps the shared `switches` counter on switchAccountNotify, so a test can see which flags make
 * the SDK callback ask for a fresh login. The SdkPrefs instance is shared across tests, so each
 * test clears the keys it checks before acting.
 */
package com.tencent.tmgp.wwzhcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.sdk.ui.GZYXActivity;
import com.melrolor.ysdk.login.LoadingDialog;
import com.melrolor.ysdk.login.YsdkLoginSdk;
import com.melrolor.ysdk.openapi.GZYSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    /**
     * Supplies the app (run.app), the local server's recorded request bodies (run.last) and
     * run.until/run.pass for letting posted work run.
     */
    @Rule
    public final AppRun run = new AppRun();
    private Activity activity;
    private YsdkLoginSdk sdk;
    /**
     * Counts switchAccountNotify calls across all proxies; each case compares it with its value
     * just before the call, so earlier counts never matter.
     */
    private int switches;
    /**
     * Used to read and reset what the SDK stores, such as channel_id, ad_url_id and user_login.
     */
    private final SdkPrefs prefs = SdkPrefs.getInstance();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Channel "5" is the value channelIdPrecedence later finds stored when it builds a second
        // SDK with "6".
        sdk = newSdk("5");
        sdk.onCreate(activity);
        // Installed after onCreate, so YSDKApi.login in relationLogin posts its OnLoginNotify to
        // this do-nothing proxy rather than to sdk; relation results are fed to sdk by hand
        // instead.
        YSDKApi.setUserListener(proxy(UserListener.class));
    }

    /**
     * Every SDK here shares the activity, game id "1001" and sign "sign"; only the channel varies,
     * and building one writes channel prefs, as channelIdPrecedence shows.
     */
    private YsdkLoginSdk newSdk(String channelId) {
        return new YsdkLoginSdk(activity, proxy(GZYSDKCallback.class), "1001", channelId, "sign");
    }

    /**
     * A listener that only counts switchAccountNotify.
     */
    private <T> T proxy(Class<T> type) {
        // The handler returns null for every method, which suits void methods; a method with a
        // primitive return type would throw NullPointerException on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            switches += method.getName().equals("switchAccountNotify") ? 1 : 0;
            return null;
        }));
    }

    @Test
    public void loginAndWakeupFlags() {
        // Each row is a login flag and the toast OnLoginNotify should show, null meaning none;
        // flags 3100 and 9999 show no toast.
        Object[][] login = {{0, "登录异常，请选择qq或微信登录"}, {1001, "已取消授权登录"}, {1002, "QQ登录失败，请重试1"},
                {1003, "网络异常，请检查网络"}, {1004, "手机未安装手Q，请安装后重试"}, {1005, "手机手Q版本太低，请升级后重试"},
                {2000, "手机未安装微信，请安装后重试"}, {2001, "手机微信版本太低，请升级后重试"}, {2002, "已取消授权登录"},
                {2003, "已取消授权登录"}, {2004, "微信登录失败，请重试"}, {3101, "您的账号没有进行实名认证，请实名认证后重试"},
                {3100, null}, {9999, null}};
        for (Object[] c : login) {
            // Without this reset, a case that shows no toast would still see the previous case's
            // text.
            ShadowToast.reset();
            int before = switches;
            UserLoginRet ret = new UserLoginRet();
            ret.flag = (int) c[0];
            sdk.OnLoginNotify(ret);
            assertEquals("flag " + c[0], c[1], ShadowToast.getTextOfLatestToast());
            // Every flag but 3100 asks for one account switch; 9999 shows no toast yet still
            // counts 1, while 3100 counts 0.
            assertEquals("flag " + c[0], ret.flag == 3100 ? 0 : 1, switches - before);
        }
        // Wakeup rows: 3302 shows nothing, the other three each show a toast.
        Object[][] wakeup = {{3302, null}, {3303, "异账号时登录，请重新登录1"}, {3301, "没有有效的票据，请重新登录2"},
                {3000, "登录已过期，请重新登录3"}};
        for (Object[] c : wakeup) {
            ShadowToast.reset();
            int before = switches;
            WakeupRet ret = new WakeupRet();
            ret.flag = (int) c[0];
            sdk.OnWakeupNotify(ret);
            assertEquals("flag " + c[0], c[1], ShadowToast.getTextOfLatestToast());
            // For wakeups a switch happens exactly when a toast appears.
            assertEquals("flag " + c[0], c[1] == null ? 0 : 1, switches - before);
        }
    }

    /**
     * Signs into the platform, feeds a relation result with one person built from the arguments,
     * waits for the SDK to store a new user_login and returns the last loginByThirdParty request
     * body.
     */
    private String relationLogin(ePlatform platform, String gender, String userId) throws Exception {
        sdk.switchAccount();
        YSDKApi.login(platform);
        UserRelationRet ret = new UserRelationRet();
        PersonInfo person = new PersonInfo();
        // The openId becomes e.g. "open-QQ", which the QQ case expects back as unionid
        // "union-open-QQ" in the stored login.
        person.openId = "open-" + platform;
        person.gender = gender;
        person.userId = userId;
        ret.persons.add(person);
        // Clearing user_login lets the wait below see this login and not one left by an earlier
        // call.
        prefs.putString(run.app, "user_login", null);
        sdk.OnRelationNotify(ret);
        run.until(() -> prefs.getUserLogin(run.app) != null);
        return run.last("/app/User/loginByThirdParty");
    }

    @Test
    public void relationGenderAndUnionid() throws Exception {
        // With userId "NONE" the request carries no unionid, yet the stored login gets "union-"
        // plus the openId.
        String qq = relationLogin(ePlatform.QQ, "男", "NONE");
        assertTrue(qq, qq.contains("\"gender\":\"1\"") && !qq.contains("unionid"));
        assertTrue(prefs.getString(run.app, "user_login").contains("\"unionid\":\"union-open-QQ\""));
        // Any other userId is sent as the unionid; the first gender string maps to "1", the second
        // to "2" and null to "0".
        String wx = relationLogin(ePlatform.WX, "女", "wx-union");
        assertTrue(wx, wx.contains("\"gender\":\"2\"") && wx.contains("\"unionid\":\"wx-union\""));
        String other = relationLogin(ePlatform.QQ, null, "qq-union");
        assertTrue(other, other.contains("\"gender\":\"0\"") && other.contains("\"unionid\":\"qq-union\""));

        // Two empty relation results in a row give different expired toasts, first the one with 3
        // and then the one with 1, so the order of these calls matters.
        ShadowToast.reset();
        sdk.OnRelationNotify(new UserRelationRet());
        assertEquals("登录已过期3，请重新登录", ShadowToast.getTextOfLatestToast());
        sdk.OnRelationNotify(new UserRelationRet());
        assertEquals("登录已过期1，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelIdPrecedence() {
        // While channel_id is stored, a new constructor argument does not replace it.
        newSdk("6");
        assertEquals("5", prefs.getString(run.app, "channel_id"));

        // Meta-data of the app's package as Robolectric's package manager holds it; keys put here
        // show up in the app's manifest meta-data.
        Bundle meta = shadowOf(run.app.getPackageManager()).getInternalMutablePackageInfo(run.app.getPackageName())
                .applicationInfo.metaData;
        meta.putString("channel_id_value", "88");
        meta.putString("ad_url_id", "ad1");
        // With channel_id cleared, meta-data "88" beats the argument "6", and ad_url_id is copied
        // from meta-data too.
        prefs.putString(run.app, "channel_id", null);
        newSdk("6");
        assertEquals("88", prefs.getString(run.app, "channel_id"));
        assertEquals("ad1", prefs.getString(run.app, "ad_url_id"));

        // Without the meta-data value, the argument "6" is used: stored value first, then
        // meta-data, then argument.
        meta.remove("channel_id_value");
        prefs.putString(run.app, "channel_id", null);
        newSdk("6");
        assertEquals("6", prefs.getString(run.app, "channel_id"));
    }

    /**
     * Saves the setting JSON, opens the base screen on fragment tag 1 and clicks the button with
     * the given text; returns "result N" if the screen finished, otherwise the latest toast.
     */
    private String tap(String setting, String button) throws Exception {
        prefs.saveSetting(run.app, setting);
        ShadowToast.reset();
        GZYXActivity screen = Robolectric.buildActivity(GZYXActivity.class,
                new Intent(run.app, GZYXActivity.class).putExtra("SHOW_TAG_FRAGMENT", 1)).setup().get();
        AppRun.text(screen.getWindow().getDecorView(), button).performClick();
        return screen.isFinishing() ? "result " + shadowOf(screen).getResultCode() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void baseScreenLoginModes() throws Exception {
        String no = "暂不支持此功能";
        // login_mode governs the QQ button and alt_login_mode the WeChat button; -1, -2, min_sdk
        // 99 and an empty setting all refuse with toast `no`.
        assertEquals(no, tap("{\"login_mode\":-1}", "QQ登录"));
        assertEquals(no, tap("{\"alt_login_mode\":-1}", "微信登录"));
        assertEquals(no, tap("{\"login_mode\":-2}", "QQ登录"));
        assertEquals(no, tap("{\"alt_login_mode\":-2}", "微信登录"));
        assertEquals(no, tap("{\"min_sdk\":99}", "QQ登录"));
        assertEquals(no, tap("{\"min_sdk\":99}", "微信登录"));
        assertEquals(no, tap("{}", "QQ登录"));
        assertEquals(no, tap("{}", "微信登录"));
        // auto_login true finishes the screen: QQ with result 311, WeChat with 312.
        assertEquals("result 311", tap("{\"auto_login\":true}", "QQ登录"));
        assertEquals("result 312", tap("{\"auto_login\":true}", "微信登录"));
    }

    @Test
    public void loadingOverlayClosesOnEveryShowing() throws Exception {
        // Frames come with the looper's time, so the overlay's animation runs as on a device.
        ShadowChoreographer.setPaused(true);
        LoadingDialog loading = new LoadingDialog(activity);
        // Two rounds check that the same dialog still closes when shown again after a dismiss.
        for (int showing = 0; showing < 2; showing++) {
            loading.show();
            run.pass(500);
            loading.dismiss();
            run.pass(500);
            assertFalse(loading.isShowing());
        }
    }
}
