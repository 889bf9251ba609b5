/*
 * Callbacks a page host implements for payment, login, toasts, a loading overlay, game data
 * reports and opening URLs or apps.
 */
package com.tencent.tmgp.wwzhcq.weblib.ie;

public interface YXActivityControl {
    void pay(String info);

    void login();

    void toast(String msg);

    void showLoadFragment();

    void hideLoadFragment();

    void submitGameInfo(String json);

    void upGameInfo(String json);

    void openUrl(String url);

    void openApp(String url);
}
