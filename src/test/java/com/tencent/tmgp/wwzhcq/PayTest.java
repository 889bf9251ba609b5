/*
 * Robolectric tests of paying from the game page through YSDK recharge and the local server; each
 * test first starts the app and logs in with QQ as user 10001. payUnpaid has the page pay ORDER
 * while no recharge payment is set, so YSDKApi.recharge answers payState 1 and ORDER stays stored
 * as the pending order. Once a test makes recharge credit the server, the paid path logs the pay
 * notice, tracks PURCHASE, sends a type 2 report and clears the pending order.
 */
package com.tencent.tmgp.wwzhcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.sdk.ui.GZYXActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * total_fee 6 comes back as PURCHASE value 600.
     */
    private static final String ORDER = "{\"total_fee\":6,\"zoneid\":\"1\",\"goods\":\"60钻石\"}";
    @Rule
    public final AppRun run = new AppRun();
    private final SdkPrefs prefs = SdkPrefs.getInstance();

    @Before
    public void setUp() throws Exception {
        run.start();
        run.login("qq");
    }

    /**
     * The page pays without balance: the recharge answers unpaid and the order stays pending.
     */
    private void payUnpaid() throws Exception {
        run.js().pay(ORDER);
        run.until(() -> AppRun.logged("OnPayNotify=PayRet{ret=0, flag=0, payState=1"));
        // Exactly one requestPay call so far, carrying openkey and account_type qq.
        assertEquals(1, run.count("/app/Pay/requestPay", "\"openkey\"", "\"account_type\":\"qq\""));
        assertFalse(AppRun.logged("支付通知"));
        assertEquals(ORDER, prefs.getPendingOrder(run.app));
    }

    private void assertPurchaseTracked(String orderId) throws Exception {
        assertTrue(AppRun.logged("3支付通知{\"total_fee\":6,\"order_id\":\"" + orderId + "\"}"));
        assertTrue(AppRun.logged("logAction PURCHASE {\"value\":600,\"order_id\":\"" + orderId + "\"}"));
        run.until(() -> run.count("/app/Report/report", "\"type\":2", orderId) == 1);
        assertNull(prefs.getPendingOrder(run.app));
    }

    @Test
    public void payFromThePage() throws Exception {
        run.relaunch();
        run.login("qq");
        payUnpaid();

        // The payment credits 600 to 10001 before recharge answers paid.
        YSDKApi.setRechargePayment(() -> run.server.credit("10001", 600));
        run.js().pay(ORDER);
        run.until(() -> AppRun.logged("3支付通知"));
        // Three requestPay calls in all, one from the unpaid attempt and two from this one; the
        // balance is back to 0 afterwards.
        assertEquals(3, run.count("/app/Pay/requestPay"));
        assertEquals(0, run.server.balance("10001"));
        assertPurchaseTracked("GZ10001-1");
    }

    @Test
    public void badJsonToastsAndNoSessionLogsInAgain() throws Exception {
        // Input that is not JSON shows a toast ending in that input.
        run.js().pay("oops");
        run.pass(20);
        assertEquals("请求参数错误oops", ShadowToast.getTextOfLatestToast());

        // With no YSDK session, paying drops the page and shows the chooser, and never calls
        // requestPay.
        YSDKApi.logout();
        run.js().pay(ORDER);
        run.until(() -> run.page() == null && run.chooser() != null);
        assertEquals(0, run.count("/app/Pay/requestPay"));
    }

    @Test
    public void payNotifyBranches() throws Exception {
        payUnpaid();
        GZYXActivity screen = run.screens.get(0).get();
        PayRet paid = new PayRet();
        // A fresh PayRet fed to the screen leads to a second requestPay.
        screen.OnPayNotify(paid);
        run.until(() -> run.count("/app/Pay/requestPay") == 2);
        run.pass(50);

        // Each row is {ret, value}: for ret 0 the value is payState, for ret 1 it is the flag;
        // e.g. {1, 4001} gives payState 0 and flag 4001.
        int[][] cases = {{0, 1}, {0, -1}, {0, 2}, {1, 4001}, {1, 4002}, {1, 9999}, {1, 3100}};
        String[] toasts = {null, null, "支付异常", null, "支付失败，参数错误", "支付异常", "登录过期，请重新登陆"};
        for (int i = 0; i < cases.length; i++) {
            ShadowToast.reset();
            PayRet ret = new PayRet();
            ret.ret = cases[i][0];
            ret.payState = ret.ret == 0 ? cases[i][1] : 0;
            ret.flag = ret.ret == 0 ? 0 : cases[i][1];
            screen.OnPayNotify(ret);
            assertEquals("case " + i, toasts[i], ShadowToast.getTextOfLatestToast());
            // Only flag 3100 finishes the screen, with result code 2; no case calls requestPay
            // again.
            assertEquals("case " + i, cases[i][1] == 3100, screen.isFinishing());
        }
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals(2, run.count("/app/Pay/requestPay"));
    }

    @Test
    public void pendingOrderCompletesOnTheNextLoginOnce() throws Exception {
        payUnpaid();
        // Crediting while the order is pending lets the next login complete it with one
        // queryOrder.
        run.server.credit("10001", 600);
        run.relaunch();
        run.login("qq");
        run.until(() -> AppRun.logged("3支付通知"));
        assertEquals(1, run.count("/app/Pay/queryOrder"));
        assertPurchaseTracked("GZ10001-1");

        // Once the pending order is cleared, a later login makes no further queryOrder.
        run.relaunch();
        run.login("qq");
        run.pass(200);
        assertEquals(1, run.count("/app/Pay/queryOrder"));
    }
}
