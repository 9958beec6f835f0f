/*
 * Sends a support report as a multipart POST to sdk/support and hands either the server's message
 * or the error to the callback. When the request is sent, the callback runs on the main thread;
 * when the URL cannot be built, it is called directly. The text fields and the images go in one
 * form. The URL is signed with the request's own app id and user id but with the session's secret.
 */
package com.veldavex.sdk.server.api;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.model.SupportRequest;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Sends a missing-reward report with its images; the server answers with a message. */
public class SupportApi {

    public interface SupportCallback {
        void onSuccess(String message);

        void onError(SdkException e);
    }

    public void send(SupportRequest supportRequest, final SupportCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", supportRequest.getEmail())
                .addFormDataPart("description", supportRequest.getDescription())
                .addFormDataPart("sec_token", supportRequest.getSecToken())
                .addFormDataPart("offer_id", String.valueOf(supportRequest.getOfferId()));
        // Each image URL is parsed as a Uri and its path is used as a local file. Parts are
        // numbered from one, so three images give image1, image2 and image3.
        for (int i = 0; i < supportRequest.getImageUrls().size(); i++) {
            File file = new File(Uri.parse(supportRequest.getImageUrls().get(i)).getPath());
            body.addFormDataPart("image" + (i + 1), file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
        }
        try {
            Request request = new Request.Builder()
                    .url(SdkRequest.url("sdk/support", supportRequest.getAppId(),
                            SdkSession.getInstance().getSecret(), supportRequest.getUserId()).build())
                    .post(body.build()).build();
            SdkRequest.send(request, new SdkRequest.Listener() {
                @Override
                public void onSuccess(JsonObject answer) {
                    // The answer is expected to hold a message string, which is all the callback
                    // receives.
                    callback.onSuccess(answer.get("message").getAsString());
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
