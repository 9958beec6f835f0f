/*
 * Fetches the user's history from sdk/user_info and parses its items list into UserInfoItem
 * objects with Gson, then passes them with the currency to the callback. Only one request is
 * tracked at a time: a new load cancels the previous one, and cancel() stops the current one,
 * whose answer then never reaches the callback.
 */
package com.veldavex.sdk.server.api;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.model.UserInfoItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/** Loads the user's history: the currency and the entries. */
public class UserInfoLoader {
    /**
     * Captures the generic list type so that Gson builds UserInfoItem objects rather than maps.
     */
    private static final Type ITEMS = new TypeToken<ArrayList<UserInfoItem>>() {
    }.getType();

    private Call call;

    public interface UserInfoCallback {
        void onSuccess(String currency, ArrayList<UserInfoItem> items);

        void onError(SdkException e);
    }

    public void load(final UserInfoCallback callback, String appId, String secret, String userId)
            throws SdkException {
        // The URL is built before the previous call is cancelled, so a configuration exception
        // thrown here leaves any earlier request running.
        Request request = new Request.Builder()
                .url(SdkRequest.url("sdk/user_info", appId, secret, userId).build()).build();
        cancel();
        call = SdkRequest.send(request, new SdkRequest.Listener() {
            @Override
            public void onSuccess(JsonObject body) {
                ArrayList<UserInfoItem> items = SdkRequest.GSON.fromJson(body.get("items"), ITEMS);
                callback.onSuccess(body.get("currency").getAsString(), items);
            }

            @Override
            public void onError(SdkException e) {
                callback.onError(e);
            }
        });
    }

    public void cancel() {
        if (call != null) call.cancel();
    }
}
