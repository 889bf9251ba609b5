package com.melrolor.sdk.api.util;

import com.melrolor.sdk.api.bean.UserLogin;

/**
 * The last QQ login (getLogin) and WeChat login (getAltLogin) that SdkPrefs saved.
 */
public class LoginCache {
    private static UserLogin login;
    private static UserLogin altLogin;

    public static UserLogin getLogin() {
        return login;
    }

    public static UserLogin getAltLogin() {
        return altLogin;
    }

    public static void put(UserLogin userLogin) {
        // Constant first, so a null platform matches neither; logins of any other platform are not
        // kept.
        if ("QQ".equals(userLogin.getPlatform())) {
            login = userLogin;
        } else if ("WX".equals(userLogin.getPlatform())) {
            altLogin = userLogin;
        }
    }
}
