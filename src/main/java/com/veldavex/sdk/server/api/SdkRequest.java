/*
 * Builds the SDK's signed URLs and sends requests through one shared HTTP client. url() checks the
 * app id, secret and user id, appends the path to the session's base URL and adds app_id, user_id
 * and sig. send() enqueues the request and turns the answer or the failure into a JsonObject or an
 * SdkException on the client's thread; deliver() then hands that result to the listener on the
 * main thread. Callers keep the Call that send returns so they can cancel it, and once it is
 * cancelled any answer not yet delivered is dropped.
 */
package com.veldavex.sdk.server.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.errors.ErrorCode;
import com.veldavex.sdk.exception.SdkException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's requests: each carries the app id, the user id and their signature with the secret,
 * and answers on the main thread unless it was cancelled. An answer that isn't 2xx is an error
 * with the server's message.
 */
public class SdkRequest {
    public static final Gson GSON = new Gson();
    /**
     * One client serves every request, so all of them share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Results are posted to the main looper, so listener methods run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onSuccess(JsonObject body);

        void onError(SdkException e);
    }

    public static HttpUrl.Builder url(String path) throws SdkException {
        SdkSession session = SdkSession.getInstance();
        // Takes all three credentials from the session; the four-argument overload is for callers
        // that bring their own app id or user id.
        return url(path, session.getAppId(), session.getSecret(), session.getUserId());
    }

    public static HttpUrl.Builder url(String path, String appId, String secret, String userId)
            throws SdkException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(userId)) {
            throw new SdkException(ErrorCode.CONFIGURATION,
                    "The SDK needs the app id, the secret and the user id");
        }
        HttpUrl base = HttpUrl.parse(SdkSession.getInstance().getBaseUrl());
        if (base == null) {
            throw new SdkException(ErrorCode.CONFIGURATION, "The SDK's base URL is not a URL");
        }
        return base.newBuilder().addPathSegments(path)
                .addQueryParameter("app_id", appId)
                .addQueryParameter("user_id", userId)
                .addQueryParameter("sig", sign(appId + userId + secret));
    }

    public static Call send(Request request, final Listener listener) {
        Call call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, new SdkException(ErrorCode.NETWORK, e.getMessage()), listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JsonObject body = null;
                SdkException error = null;
                try (ResponseBody responseBody = response.body()) {
                    // The body is parsed even for a non-2xx answer so that the server's message
                    // can be reported; text that is not a JSON object throws here and becomes a
                    // SERVER error.
                    body = JsonParser.parseString(responseBody.string()).getAsJsonObject();
                    if (!response.isSuccessful()) {
                        error = new SdkException(ErrorCode.SERVER, body.has("message")
                                ? body.get("message").getAsString() : response.message());
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text null rather than
                    // passing null on.
                    error = new SdkException(ErrorCode.SERVER, String.valueOf(e.getMessage()));
                }
                deliver(call, body, error, listener);
            }
        });
        return call;
    }

    private static void deliver(final Call call, final JsonObject body, final SdkException error,
                                final Listener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // This is checked on the main thread at the moment of delivery, so a cancel made
                // after the answer arrived but before this runs still drops it.
                if (call.isCanceled()) return;
                if (error != null) listener.onError(error);
                else listener.onSuccess(body);
            }
        });
    }

    /** SHA-1 of the text, in lower-case hex. */
    static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes to two hex digits: the byte -1 becomes ff
                // rather than a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // The Java platform requires both SHA-1 and UTF-8, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}
