/*
 * Posts an offer id and an event name as a form to the event path and hands the body's result text
 * to the callback. Every failure, whether thrown while building the request or reported by the
 * request, goes to onError, so sendEvent itself throws no checked exception.
 */
package com.veldavex.sdk.network.requests;

import com.google.gson.JsonObject;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.server.api.SdkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/** Sends an offer's event, such as "finish_video", to the server. */
public class EventSender {

    public interface EventCallback {
        void onSuccess(String result);

        void onError(SdkException e);
    }

    public void sendEvent(long offerId, String event, final EventCallback callback) {
        FormBody form = new FormBody.Builder()
                .add("offer_id", String.valueOf(offerId)).add("event", event).build();
        try {
            Request request = new Request.Builder().url(SdkRequest.url("sdk/event").build())
                    .post(form).build();
            // The returned call is not kept, so a sent event cannot be cancelled.
            SdkRequest.send(request, new SdkRequest.Listener() {
                @Override
                public void onSuccess(JsonObject body) {
                    callback.onSuccess(body.get("result").getAsString());
                }

                @Override
                public void onError(SdkException e) {
                    callback.onError(e);
                }
            });
        } catch (SdkException e) {
            callback.onError(e);
        }
    }
}
