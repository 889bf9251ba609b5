/*
 * Base activity that hosts a GWebView game page in the root FrameLayout and supplies the UI parts
 * of YXActivityControl: the loading overlay fragment, toasts, a popup WebDialog for URLs, and
 * launching apps from intent URIs. loadWebGame clears the root, adds a full-size web view,
 * registers a layout listener that hides the navigation bar, loads the URL and shows the load
 * fragment. removeWebView undoes this, and onDestroy calls it. Subclasses supply login, pay and
 * the game-info methods.
 */
package com.tencent.tmgp.wwzhcq.weblib.ui;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.tmgp.wwzhcq.weblib.ie.YXActivityControl;
import com.tencent.tmgp.wwzhcq.weblib.utils.LogUtils;
import com.tencent.tmgp.wwzhcq.weblib.view.GWebView;

import java.net.URISyntaxException;
import java.util.Map;

public abstract class X5WebActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, YXActivityControl {


    /**
     * Null until loadWebGame runs, and null again after removeWebView.
     */
    private GWebView webView;
    private WebDialog mWebDialog;

    private LoadFragment mLoadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * 获取根布局
     */
    protected FrameLayout getRootLayout() {
        // Falls back to the window decor view when the ID is not found; every call removes all
        // children, so callers use it to wipe the root.
        FrameLayout layout = findViewById(getRootLayoutID());
        if (layout == null) {
            layout = (FrameLayout) getWindow().getDecorView();
        }
        layout.removeAllViews();
        return layout;
    }

    @Override
    public synchronized void showLoadFragment() {
        // Removes any existing overlay first so only one load fragment is tracked at a time.
        hideLoadFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        mLoadFragment = LoadFragment.newInstance();
        // commitAllowingStateLoss lets this run after the activity state is saved, at the cost of
        // losing the change on restore.
        transaction.replace(getRootLayoutID(), mLoadFragment, "load").commitAllowingStateLoss();
    }

    @Override
    public synchronized void hideLoadFragment() {
        if (mLoadFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(mLoadFragment).commitAllowingStateLoss();
            mLoadFragment = null;
        }
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openUrl(String url) {
        showWebDialog(url);
    }

    @Override
    public void openApp(String url) {
        try {
            // The URL is parsed as an intent: scheme URI, so extras, package and component can be
            // encoded in it.
            Intent intent  = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            ComponentName componentName = intent.resolveActivity(getPackageManager());

            // No installed activity resolves the intent, so the user is asked to install the
            // client.
            if(componentName == null){
                toast("请先安装对应客户端");
            }else {
                // Adding BROWSABLE and clearing component and selector means the launch is
                // resolved by implicit matching against browsable activities only.
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                startActivityIfNeeded(intent,0);
            }
        } catch (URISyntaxException e) {
            // A malformed URI is only printed; the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * 销毁webDialog
     */
    public void dismissWebDialog() {
        if (mWebDialog != null) {
            mWebDialog.dismiss();
            mWebDialog = null;
        }
    }

    /**
     * 显示Dialog
     */
    public synchronized void showWebDialog(String url) {
        // Dismisses any open dialog first, so at most one WebDialog is shown.
        dismissWebDialog();
        mWebDialog = new WebDialog(this, url);
        mWebDialog.show();
    }

    /**
     * 加载webview
     */
    protected synchronized void loadWebGame(String gameUrl) {
        // This activity is passed in both constructor positions.
        webView = new GWebView(this, this);
        // getRootLayout clears the root before the new view is added.
        getRootLayout().addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The navigation bar is hidden again on every layout pass of the web view.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        webView.loadUrl(gameUrl);
        showLoadFragment();
        LogUtils.d("GZYX", "加载url--------" + gameUrl);
    }


    @Override
    public void onGlobalLayout() {
        //隐藏底部虚拟按键
        hideNavigationBar();
    }

    /**
     * 祼链接拼装
     */
    protected String jointURL(String url, Map<String, String> map) {
        // The query string is built without encoding, in map iteration order; a null value appends
        // "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append(url).append("?");
        for (String key : map.keySet()) {
            buffer.append(key).append("=").append(map.get(key)).append("&");

        }
        // Drops the trailing character: url "a" with x=1 and y=2 gives "a?x=1&y=2&", returned as
        // "a?x=1&y=2"; an empty map gives "a?", returned as "a".
        return buffer.toString().substring(0, buffer.toString().length() - 1);
    }


    protected void removeWebView() {
        if (webView != null) {
            webView.clearCache(true);
            // On LOLLIPOP and later the view is detached from the root before it is destroyed; on
            // older versions it is destroyed first and detached afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getRootLayout() clears all child views of the root layout
                getRootLayout();
                webView.removeAllViews();
                webView.destroy();
            } else {
                webView.removeAllViews();
                webView.destroy();
                getRootLayout();
            }
            // Nulling the field makes repeated calls do nothing.
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Web view and web dialog are torn down before the superclass finishes destroying the
        // activity.
        removeWebView();
        dismissWebDialog();
        super.onDestroy();
    }
}
