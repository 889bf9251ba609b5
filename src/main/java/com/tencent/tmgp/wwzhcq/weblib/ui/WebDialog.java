package com.tencent.tmgp.wwzhcq.weblib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen page over the game; back closes it.
 */
public class WebDialog extends Dialog {

    public WebDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
    }
}
