/*
 * Application subclass that initialises GZYSDK with the application when the process starts.
 */
package com.tencent.tmgp.wwzhcq;

import android.app.Application;

import com.melrolor.ysdk.openapi.GZYSDK;

public class APP extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GZYSDK.init(this);
    }
}
