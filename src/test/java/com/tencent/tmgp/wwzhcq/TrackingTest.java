/*
 * Robolectric tests of GZYSDK action tracking. initWith saves an ad_sdk_setting, calls init after
 * AppRun.newProcess, logs REGISTER and reports whether a GDT logAction line appeared, so tracking
 * turns on only for a "txyyb|id|key" setting. logActionRules then checks that START_APP reports
 * once and carries length_of_stay when first_day is set. It also checks that PURCHASE adds
 * ADD_TO_CART and a one-time COMPLETE_ORDER when first_day is absent.
 */
package com.tencent.tmgp.wwzhcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.ysdk.openapi.GZYSDK;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Rule
    public final AppRun run = new AppRun();
    private final SdkPrefs prefs = SdkPrefs.getInstance();

    private boolean initWith(String setting) throws Exception {
        AppRun.newProcess();
        prefs.saveSetting(run.app, new JSONObject().put("ad_sdk_setting", setting).toString());
        GZYSDK.init(run.app);
        // Clearing the log after init means logged() sees only lines from the REGISTER call.
        ShadowLog.reset();
        GZYSDK.logAction(run.app, "REGISTER", null);
        return AppRun.logged("logAction REGISTER");
    }

    @Test
    public void initTurnsTrackingOnOnlyForTxyybWithIdAndKey() throws Exception {
        // Without a key, REGISTER only logs the not-configured message; another prefix stays off;
        // "txyyb" with id and key turns tracking on and sends one type 1 report.
        assertFalse(initWith("txyyb|1110000001"));
        assertTrue(AppRun.logged("没有配置广点通logAction----REGISTER"));
        assertFalse(initWith("other|1110000001|key"));
        assertTrue(initWith("txyyb|1110000001|key"));
        run.until(() -> run.count("/app/Report/report", "\"type\":1") == 1);
    }

    private void log(String action, JSONObject el) {
        ShadowLog.reset();
        GZYSDK.logAction(run.app, action, el);
    }

    @Test
    public void logActionRules() throws Exception {
        initWith("txyyb|1110000001|key");
        // The first START_APP logs null params and sends one type 4 report; the second sends no
        // more.
        log("START_APP", null);
        assertTrue(AppRun.logged("logAction START_APP null"));
        run.until(() -> run.count("/app/Report/report", "\"type\":4") == 1);
        run.pass(20);
        log("START_APP", null);
        run.pass(100);
        assertEquals(1, run.count("/app/Report/report", "\"type\":4"));

        // With first_day set, the next START_APP carries length_of_stay 1, and the one after is
        // null again.
        prefs.putString(run.app, "first_day", "2000-01-01");
        log("START_APP", null);
        assertTrue(AppRun.logged("logAction START_APP {\"length_of_stay\":1}"));
        log("START_APP", null);
        assertTrue(AppRun.logged("logAction START_APP null"));

        // With first_day set, PURCHASE logs no ADD_TO_CART and sends one type 2 report for GZ1.
        JSONObject order = new JSONObject().put("value", 600).put("order_id", "GZ1");
        log("PURCHASE", order);
        assertFalse(AppRun.logged("ADD_TO_CART"));
        assertTrue(AppRun.logged("logAction PURCHASE {\"value\":600,\"order_id\":\"GZ1\"}"));
        run.until(() -> run.count("/app/Report/report", "\"type\":2", "GZ1") == 1);

        // With first_day cleared, each PURCHASE logs ADD_TO_CART, COMPLETE_ORDER only the first
        // time, and another type 2 report (2 then 3 for GZ1); one type 3 report in all.
        prefs.putString(run.app, "first_day", null);
        for (int i = 1; i <= 2; i++) {
            log("PURCHASE", order);
            assertTrue(AppRun.logged("logAction ADD_TO_CART"));
            assertEquals(i == 1, AppRun.logged("logAction COMPLETE_ORDER"));
            final int reports = i + 1;
            run.until(() -> run.count("/app/Report/report", "\"type\":2", "GZ1") == reports);
            run.pass(20);
        }
        assertEquals(1, run.count("/app/Report/report", "\"type\":3"));

        // PURCHASE with null params logs no action.
        log("PURCHASE", null);
        assertFalse(AppRun.logged("logAction"));
    }
}
