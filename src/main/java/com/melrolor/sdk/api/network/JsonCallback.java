package com.melrolor.sdk.api.network;

import org.json.JSONObject;

/**
 * Answer of a server call as JSON. parse turns the answer's data into what onSuccess gets;
 * onFailure gets the server's error body, onError the reason when no answer came; onFinish comes
 * last in every case.
 */
public abstract class JsonCallback<T> {
    /**
     * Returning null sends the answer to onError instead of onSuccess. data is never null.
     */
    protected abstract T parse(JSONObject data);

    protected abstract void onSuccess(T data);

    protected abstract void onFailure(JSONObject content);

    protected abstract void onError(String message);

    protected abstract void onFinish();
}
