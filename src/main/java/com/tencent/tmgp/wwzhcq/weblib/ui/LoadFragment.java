/*
 * A plain black cover with centred white loading text, shown over the game page while it loads.
 */
package com.tencent.tmgp.wwzhcq.weblib.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Covers the game page while it loads.
 */
public class LoadFragment extends Fragment {

    public static LoadFragment newInstance() {
        return new LoadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText("加载中...");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        // A clickable view takes the touches, so taps do not reach the page underneath while it
        // loads.
        view.setClickable(true);
        return view;
    }
}
