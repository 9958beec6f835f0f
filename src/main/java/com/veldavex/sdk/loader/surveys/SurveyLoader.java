/*
 * Builds a GET request for the survey wall path, sends it through SdkRequest and turns the JSON
 * body into a SurveyResponse for the callback. Only one call is tracked: each load cancels the one
 * before it, and cancel stops the latest.
 */
package com.veldavex.sdk.loader.surveys;

import com.google.gson.JsonObject;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.model.SurveyResponse;
import com.veldavex.sdk.server.api.SdkRequest;

import okhttp3.Call;
import okhttp3.Request;

/** Loads the survey wall's data. */
public class SurveyLoader {
    private Call call;

    public interface SurveyLoadCallback {
        void onLoaded(SurveyResponse surveyResponse);

        void onError(SdkException e);
    }

    public void load(final SurveyLoadCallback callback) throws SdkException {
        Request request = new Request.Builder().url(SdkRequest.url("sdk/surveys").build()).build();
        // The earlier call is cancelled only after the new request is built, so an SdkException
        // thrown while building reaches load's caller and leaves the earlier call running.
        cancel();
        call = SdkRequest.send(request, new SdkRequest.Listener() {
            @Override
            public void onSuccess(JsonObject body) {
                callback.onLoaded(SdkRequest.GSON.fromJson(body, SurveyResponse.class));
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
