package com.tencent.tmgp.wwzhcq.weblib.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.tmgp.wwzhcq.weblib.ie.YXActivityControl;
import com.tencent.tmgp.wwzhcq.weblib.ie.YXJavascriptInterface;

/**
 * The game page: JavaScript on, the page's calls bridged as "android" to the control, intent:
 * links opened as apps, the loading cover hidden when the page has loaded.
 */
public class GWebView extends WebView {

    public GWebView(Context context, final YXActivityControl control) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The page reaches the control's methods through window.android.
        addJavascriptInterface(new YXJavascriptInterface(control), "android");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Consumed here, so the WebView never tries to load an intent link itself; any
                // other url loads in place.
                if (url.startsWith("intent:")) {
                    control.openApp(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Called on every finished page, not only the first one.
                control.hideLoadFragment();
            }
        });
    }
}
