/*
 * Receives from BaseSdk the outcome of login, account switch, pay, role calls and exit, each with
 * a code.
 */
package com.melrolor.sdk.api.callback;

import com.melrolor.sdk.api.bean.Users;

/**
 * What the SDK tells the game.
 */
public interface SdkCallback {
    void loginNotify(int code, Users user);

    void switchAccountNotify(int code);

    void payNotify(int code, String msg);

    void submitDataNotify(int code, String msg);

    void createRoleNotify(int code, String msg);

    void exitGame(int code);
}
