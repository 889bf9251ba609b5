/*
 * Adds no members to SdkCallback; createGZYSDK takes it as the callback.
 */
package com.melrolor.ysdk.openapi;

import com.melrolor.sdk.api.callback.SdkCallback;

public interface GZYSDKCallback extends SdkCallback {

}
