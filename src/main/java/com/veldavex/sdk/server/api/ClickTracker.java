/*
 * Builds a form POST to sdk/click from the session through SdkRequest and sends it without waiting
 * on the outcome. A successful answer is ignored, and any failure, whether building the URL or
 * sending, only ends up as a warning in the log.
 */
package com.veldavex.sdk.server.api;

import android.util.Log;

import com.google.gson.JsonObject;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.model.enums.AdFormat;

import okhttp3.FormBody;
import okhttp3.Request;

/** Tells the server of a click in one of the SDK's formats; a null offer id is the format's opening. */
public class ClickTracker {

    public void trackClick(String offerId, AdFormat adFormat) {
        FormBody.Builder form = new FormBody.Builder().add("ad_format", adFormat.name());
        // Without an offer id the form carries only ad_format; adFormat itself must not be null,
        // since its name is read first.
        if (offerId != null) form.add("offer_id", offerId);
        try {
            Request request = new Request.Builder().url(SdkRequest.url("sdk/click").build())
                    .post(form.build()).build();
            SdkRequest.send(request, new SdkRequest.Listener() {
                @Override
                public void onSuccess(JsonObject body) {
                }

                @Override
                public void onError(SdkException e) {
                    Log.w("ClickTracker", e.getMessage());
                }
            });
        } catch (SdkException e) {
            Log.w("ClickTracker", e.getMessage());
        }
    }
}
