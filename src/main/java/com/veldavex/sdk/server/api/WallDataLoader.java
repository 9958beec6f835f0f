/*
 * Fetches either the incentive offers or the non-incent offers for the session's user and hands
 * the currency, the status and the parsed Offer list to the callback. Both kinds share one tracked
 * call, so starting either load cancels whichever request was still in flight.
 */
package com.veldavex.sdk.server.api;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.model.Offer;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

/** Loads a wall: its currency, its status and its offers. */
public class WallDataLoader {
    private static final Type OFFERS = new TypeToken<ArrayList<Offer>>() {
    }.getType();

    private Call call;

    public interface WallDataCallback {
        void onSuccess(String currency, int status, ArrayList<Offer> offers);

        void onError(SdkException e);
    }

    public void loadOffers(WallDataCallback callback) throws SdkException {
        // SdkRequest.url throws before load is reached when the session is incomplete, so in that
        // case the earlier call is not cancelled.
        load(SdkRequest.url("sdk/offers"), callback);
    }

    public void loadNonIncent(WallDataCallback callback) throws SdkException {
        load(SdkRequest.url("sdk/non_incent"), callback);
    }

    private void load(HttpUrl.Builder url, final WallDataCallback callback) {
        cancel();
        call = SdkRequest.send(new Request.Builder().url(url.build()).build(), new SdkRequest.Listener() {
            @Override
            public void onSuccess(JsonObject body) {
                ArrayList<Offer> offers = SdkRequest.GSON.fromJson(body.get("offers"), OFFERS);
                callback.onSuccess(body.get("currency").getAsString(), body.get("status").getAsInt(), offers);
            }

            @Override
            public void onError(SdkException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * This can be called repeatedly. The Call is kept after cancelling, so later calls just cancel
     * it again without effect.
     */
    public void cancel() {
        if (call != null) call.cancel();
    }
}
