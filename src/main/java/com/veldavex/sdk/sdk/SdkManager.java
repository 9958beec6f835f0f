/*
 * An eager singleton with no state of its own; getSurveyModule returns SurveyController's own
 * lazily created instance.
 */
package com.veldavex.sdk.sdk;

/** The SDK's modules, as the host and the SDK's screens reach them. */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance() {
        return instance;
    }

    public SurveyController getSurveyModule() {
        return SurveyController.getInstance();
    }
}
