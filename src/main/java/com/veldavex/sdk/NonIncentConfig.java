/*
 * An eagerly created singleton that stores nothing itself; getUserId reads through to SdkSession
 * on every call, so it follows the latest init and returns null before any init.
 */
package com.veldavex.sdk;

/**
 * The non-incent wall's settings: the user it tracks is the one the host gave the SDK.
 */
public class NonIncentConfig {
    private static final NonIncentConfig instance = new NonIncentConfig();

    public static NonIncentConfig getInstance() {
        return instance;
    }

    public String getUserId() {
        return SdkSession.getInstance().getUserId();
    }
}
