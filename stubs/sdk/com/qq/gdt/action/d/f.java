/*
 * Stand-in for GDT's log helper (see GDTAction).
 */
package com.qq.gdt.action.d;

import android.util.Log;

public class f {

    public static void a(String msg) {
        Log.w("GDTAction", msg);
    }
}
