package com.tencent.tmgp.wwzhcq.weblib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen page over the game; back closes it.
 */
public class WebDialog extends Dialog {
    private final WebView webView;

    public WebDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
    }

    /**
     * A dialog is not shown again once dismissed, so its page is released with it.
     */
    @Override
    public void dismiss() {
        // Closed first, so the WebView is off screen before it is destroyed.
        super.dismiss();
        webView.destroy();
    }
}
