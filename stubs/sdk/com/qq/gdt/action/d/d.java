/*
 * Stand-in for GDT's Base64 helper (see GDTAction), which the key format and i's output need.
 */
package com.qq.gdt.action.d;

import android.util.Base64;

public class d {

    public static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] b(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
