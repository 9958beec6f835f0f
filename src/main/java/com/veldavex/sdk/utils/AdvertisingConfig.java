/*
 * Process-wide cache of the advertising id, written by AppUtils.getAdvertisingId on the main
 * thread.
 */
package com.veldavex.sdk.utils;

/** The advertising id once it has been read, and the callback that receives it. */
public class AdvertisingConfig {
    public static String advertisingId;

    public interface AdIdCallback {
        void onAdIdReceived(String adId);
    }
}
