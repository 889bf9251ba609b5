/*
 * Shows a full-screen login dialog that cannot be cancelled and forwards taps on its qq, wx and
 * kefu icons to a LoginListener. onCreate finds the views by resource name through ResUtil.
 * onClick matches the clicked view's id against those same names to pick the listener method.
 */
package com.melrolor.ysdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.melrolor.sdk.api.util.ResUtil;

public class LoginDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private ImageView kefuIcon;//客服icon
    private ImageView qqIcon;
    private ImageView wxIcon;
    private LoginListener listener;

    public LoginDialog(@NonNull Context context, LoginListener listener) {
        super(context, ResUtil.getStyleId(context, "gz_style_dialog_fullscreen"));
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(getContext(), "gz_ysdk_dialog_login"));
        setCancelable(false);
        setOnDismissListener(this);
        // The kefu icon is looked up inside the title view, not the dialog root.
        kefuIcon = findViewById(getResourceId("gz_ysdk_login_title")).findViewById(getResourceId("gz_title_logo_iv_kefu"));
        qqIcon = findViewById(getResourceId("gz_ysdk_login_iv_qq"));
        wxIcon = findViewById(getResourceId("gz_ysdk_login_iv_wx"));
        kefuIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
    }

    private int getResourceId(String res) {
        return ResUtil.getViewId(getContext(), res);
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped when no listener was given or when ResUtil.isFastClick returns true.
        if (listener != null && !ResUtil.isFastClick()) {
            if (view.getId() == getResourceId("gz_ysdk_login_iv_qq")) {
                listener.onQqClick();
            } else if (view.getId() == getResourceId("gz_ysdk_login_iv_wx")) {
                listener.onWxClick();
            } else if (view.getId() == getResourceId("gz_title_logo_iv_kefu")) {
                listener.onKefuClick();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    public interface LoginListener {
        void onQqClick();

        void onWxClick();

        void onKefuClick();
    }
}
