/*
 * Static helpers for the SDK's screens: orientation locking that remembers the earlier request in
 * one shared field, an asynchronous advertising id lookup cached in AdvertisingConfig, offer URL
 * building, opening URIs, permission checks and header colouring. lockOrientation and
 * unlockOrientation must be called in pairs, because a second lock would remember the locked
 * value.
 */
package com.veldavex.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.veldavex.sdk.R;

public class AppUtils {
    /**
     * Shared by every activity; it starts as unspecified, so an unlock with no earlier lock lets
     * the system choose.
     */
    private static int orientationBeforeLock = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }

    /** Holds the screen in its present orientation until unlockOrientation. */
    public static void lockOrientation(Activity activity) {
        orientationBeforeLock = activity.getRequestedOrientation();
        // Reads the current configuration rather than the request, so a screen held sideways is
        // pinned to landscape.
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Gives back the orientation that was asked for before the lock. */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(orientationBeforeLock);
    }

    /**
     * The phone's advertising id, read off the main thread once and kept in AdvertisingConfig;
     * the callback runs on the main thread, with null where the phone has none.
     */
    public static void getAdvertisingId(Context context, final AdvertisingConfig.AdIdCallback callback) {
        // A cached id answers synchronously on the caller's thread. Only a null or empty cache
        // starts a lookup, and each such call starts its own thread.
        if (AdvertisingConfig.advertisingId != null && !AdvertisingConfig.advertisingId.isEmpty()) {
            callback.onAdIdReceived(AdvertisingConfig.advertisingId);
            return;
        }
        // The application context is kept so the worker thread holds no activity.
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String adId = Settings.Secure.getString(appContext.getContentResolver(), "advertising_id");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Written on the main thread just before the callback, so a null result is
                        // cached as null and the next call reads the setting again.
                        AdvertisingConfig.advertisingId = adId;
                        callback.onAdIdReceived(adId);
                    }
                });
            }
        }).start();
    }

    /** The offer's URL with the user's token as its user_id parameter. */
    public static String buildOfferUrl(String url, String token) {
        // Existing query parameters stay, and user_id is appended after them with the token
        // encoded.
        return Uri.parse(url).buildUpon().appendQueryParameter("user_id", token).build().toString();
    }

    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A non-activity context has no task to start in, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the URI, the user sees the URI in a toast and the app does not
            // crash.
            Toast.makeText(context, uri.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /** Gives the status bar the header's colour. */
    public static void setupWindow(Activity activity) {
        // setStatusBarColor exists only from Lollipop; earlier releases keep their own status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(getColor(activity, R.color.ot_header_dg));
        }
    }

    /** Gives the screen's header the SDK's colour. */
    public static void applyTheme(Activity activity) {
        // Needs a view with id header in the current layout, so call it after setContentView.
        activity.findViewById(R.id.header).setBackgroundColor(getColor(activity, R.color.ot_header_dg));
    }
}
