package com.melrolor.sdk.api.network;

/**
 * Answer of a server call: onSuccess gets the answer's data as text, onFailure the error code and
 * message (-1 when no answer came).
 */
public interface ApiCallback {
    /**
     * Runs on the main thread. content is "" when the answer has no data.
     */
    void onSuccess(int code, String content);

    void onFailure(int code, String content);
}
