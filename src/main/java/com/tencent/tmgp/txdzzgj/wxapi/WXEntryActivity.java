/*
 * Exposes the YSDK entry activity under this package by subclassing it unchanged.
 */
package com.tencent.tmgp.txdzzgj.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

}
