package com.tencent.tmgp.wwzhcq.weblib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.tmgp.wwzhcq.R;

/**
 * Sets the subclass's layout, hides the navigation bar, then runs initView and initData.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, so initView can find its views.
        setContentView(getLayoutResource());
        // Sticky immersive mode: a swipe shows the bars briefly, and then they hide again.
        hideNavigationBar();
        // initView runs before initData, so data code can rely on the views.
        initView();
        initData();
    }

    protected abstract View getLayoutResource();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * The FrameLayout at the root of the layout, which holds the game page.
     */
    protected int getRootLayoutID() {
        return R.id.root_layout;
    }

    protected void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
