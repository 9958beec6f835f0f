/*
 * A lazily created, process-wide singleton holding the values passed to init; until init runs,
 * every getter returns null and getBaseUrl returns the default host. init keeps the application
 * context rather than the one given, so the singleton holds no activity. getBaseUrl reads the
 * preferences on every call, so a base URL written there later takes effect on the next call
 * without a new init.
 */
package com.veldavex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the host app gives the SDK once: its app id, its secret and the user's id. The SDK's
 * requests go to the base URL stored under BASE_URL_KEY in the SDK's preferences when one is set,
 * else to the SDK's own host.
 */
public class SdkSession {
    public static final String PREFS_NAME = "veldavex_sdk";
    public static final String BASE_URL_KEY = "sdk_base_url";
    private static final String DEFAULT_BASE_URL = "https://sdk.veldavex.com/";

    private static SdkSession instance;

    private Context context;
    private String appId;
    private String secret;
    private String userId;

    /**
     * synchronized so two threads asking first cannot create two sessions.
     */
    public static synchronized SdkSession getInstance() {
        if (instance == null) {
            instance = new SdkSession();
        }
        return instance;
    }

    public void init(Context context, String appId, String secret, String userId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.secret = secret;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getUserId() {
        return userId;
    }

    public String getBaseUrl() {
        if (context == null) return DEFAULT_BASE_URL;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(BASE_URL_KEY, DEFAULT_BASE_URL);
    }
}
