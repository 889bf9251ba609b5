/*
 * Bridge object exposed to page JavaScript. Each bridged method logs its string argument, wraps it
 * in a Message with its own what code and posts it to UIHandler. UIHandler runs on the main looper
 * and calls the matching YXActivityControl method, so page calls always reach the listener on the
 * UI thread. Only pay, submitGameInfo, upGameInfo, toast and openUrl are bridged here. The
 * listener is held weakly, so messages still queued after it is collected are dropped.
 */
package com.tencent.tmgp.wwzhcq.weblib.ie;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.tencent.tmgp.wwzhcq.weblib.utils.LogUtils;

import java.lang.ref.WeakReference;

public class YXJavascriptInterface {
    private static final String TAG = "YXJavascriptInterface";
    private UIHandler mHandler;

    /**
     * Message codes shared by the posting methods and the handler's switch; each must stay
     * distinct or calls would be routed to the wrong callback.
     */
    private final static int SUCCESS_PAY = 11;
    private final static int SUCCESS_GAME_INFO = 12;
    private final static int SUCCESS_UP_GAME_INFO = 13;
    private final static int SUCCESS_TOAST = 14;
    private final static int SUCCESS_OPENURL = 15;

    public YXJavascriptInterface(YXActivityControl jsListener) {
        mHandler = new UIHandler(jsListener);
    }

    @JavascriptInterface
    public void pay(String paramters) {
        LogUtils.i(TAG, "pay***************************" + paramters);
        // Message.obtain takes a pooled message; obj carries the raw string, which the handler
        // casts back to String.
        Message msg = Message.obtain();
        msg.what = SUCCESS_PAY;
        msg.obj = paramters;
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void submitGameInfo(String json) {
        LogUtils.i(TAG, "submitGameInfo***************************" + json);
        Message msg = Message.obtain();
        msg.what = SUCCESS_GAME_INFO;
        msg.obj = json;
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void upGameInfo(String json) {
        LogUtils.i(TAG, "upGameInfo***************************" + json);
        Message msg = Message.obtain();
        msg.what = SUCCESS_UP_GAME_INFO;
        msg.obj = json;
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void toast(String msg) {
        LogUtils.i(TAG, "toast***************************" + msg);
        Message msgs = Message.obtain();
        msgs.what = SUCCESS_TOAST;
        msgs.obj = msg;
        mHandler.sendMessage(msgs);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        LogUtils.i(TAG, "openUrl***************************" + url);
        Message msgs = Message.obtain();
        msgs.what = SUCCESS_OPENURL;
        msgs.obj = url;
        mHandler.sendMessage(msgs);
    }

    /**
     * JS调用
     */
    private static class UIHandler extends Handler {
        private WeakReference<YXActivityControl> mCallback;

        UIHandler(YXActivityControl callback) {
            // Bound to the main looper whatever thread builds the object, so callbacks can touch
            // views.
            super(Looper.getMainLooper());
            // A weak reference keeps pending messages from holding the listener in memory.
            mCallback = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Taken once, so a listener collected in the meantime drops the call.
            YXActivityControl callback = mCallback.get();
            if (callback != null) {
                switch (msg.what) {
                    case SUCCESS_PAY:
                        callback.pay((String) msg.obj);
                        break;
                    case SUCCESS_GAME_INFO:
                        callback.submitGameInfo((String) msg.obj);
                        break;
                    case SUCCESS_UP_GAME_INFO:
                        callback.upGameInfo((String) msg.obj);
                        break;
                    case SUCCESS_TOAST:
                        callback.toast((String) msg.obj);
                        break;
                    case SUCCESS_OPENURL:
                        callback.openUrl((String) msg.obj);
                        break;
                    // Unknown codes fall through to the base Handler and invoke nothing on the
                    // listener.
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }

}
