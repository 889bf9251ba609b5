/*
 * Runs two launches, first a start and then a relaunch, printing the stored game_id, channel_id
 * and gzyx_sign, the server calls made, and the state of the LoginDialog's QQ, WeChat and kefu
 * views.
 */
package com.tencent.tmgp.wwzhcq;

import android.app.Dialog;
import android.view.View;

import com.melrolor.sdk.api.network.SdkPrefs;
import com.melrolor.ysdk.login.LoginDialog;

import org.junit.Rule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a user would, with the log on the console: run it by name (see README).
 * The first launch fetches the config; the second, a new process, sets up tracking from it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void start() throws Exception {
        // Sends Robolectric's Log output to standard output.
        ShadowLog.stream = System.out;
        launch(run, false);
        System.out.println("== closed; launched again as a new process");
        launch(run, true);
    }

    private static void launch(AppRun run, boolean again) throws Exception {
        // Remembered so the second launch waits for a new LoginDialog, not the one from the first.
        Dialog before = ShadowDialog.getLatestDialog();
        if (again) {
            run.relaunch();
        } else {
            run.start();
        }
        SdkPrefs prefs = SdkPrefs.getInstance();
        System.out.println("== SDK made with game_id=" + prefs.getString(run.app, "game_id") + " channel_id="
                + prefs.getString(run.app, "channel_id") + " gzyx_sign=" + prefs.getString(run.app, "gzyx_sign"));
        run.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof LoginDialog);
        System.out.println("== server calls: " + run.server.calls);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each id's view is cast to ImageView, so any other view type would throw
        // ClassCastException.
        for (String id : new String[]{"gz_ysdk_login_iv_qq", "gz_ysdk_login_iv_wx", "gz_title_logo_iv_kefu"}) {
            View view = run.view(dialog, id);
            System.out.println("== LoginDialog " + id + " shown=" + view.isShown() + " drawable=" + view.getBackground()
                    + "/" + ((android.widget.ImageView) view).getDrawable());
        }
    }
}
