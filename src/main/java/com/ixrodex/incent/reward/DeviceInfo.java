/*
 * Static readers of the phone's and the app's identifiers, which buildCommonRequest gathers into
 * one Headers set. Each reader returns null or a fallback instead of throwing when its value is
 * unavailable. nonNull turns those nulls into empty strings because OkHttp's Headers.Builder
 * rejects a null value.
 */
package com.ixrodex.incent.reward;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixrodex.incent.IncentApp;

import java.util.Locale;

import okhttp3.Headers;

/**
 * What the app tells the server about the phone: the common request headers, the app's version,
 * and the phone's ids.
 */
public class DeviceInfo {

  /**
   * The headers that every request carries. app-imei is empty while the phone-state permission is
   * missing, and ApiClient refuses to send a request then.
   */
  public static Headers buildCommonRequest() {
    return new Headers.Builder()
        .add("app-imei", nonNull(getImei()))
        .add("app-android-id", nonNull(getAndroidId()))
        .add("app-advertising-id", nonNull(getAdvertisingId()))
        .add("app-version-code", getVersionCode())
        .add("app-version-name", nonNull(getVersionName()))
        .add("app-locale", Locale.getDefault().toString())
        .build();
  }

  private static String nonNull(String value) {
    return value == null ? "" : value;
  }

  /**
   * Looks up this app's own package, so NameNotFoundException is not expected. Both version
   * readers call this afresh each time.
   */
  private static PackageInfo packageInfo() {
    Context context = IncentApp.getContext();
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  public static String getVersionCode() {
    PackageInfo info = packageInfo();
    // Falls back to "0" rather than empty, so the version-code header always holds a number.
    return info == null ? "0" : String.valueOf(info.versionCode);
  }

  public static String getVersionName() {
    PackageInfo info = packageInfo();
    return info == null ? "" : info.versionName;
  }

  /**
   * The phone's IMEI, or null without the phone-state permission.
   */
  public static String getImei() {
    TelephonyManager tm = (TelephonyManager) IncentApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    try {
      // getDeviceId throws SecurityException without the permission. The catch turns that into
      // null, which then goes out as an empty header.
      return tm == null ? null : tm.getDeviceId();
    } catch (SecurityException e) {
      return null;
    }
  }

  public static String getAndroidId() {
    return Settings.Secure.getString(IncentApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * The advertising id as the system settings hold it, or null where they hold none.
   */
  public static String getAdvertisingId() {
    // Read from the secure settings under the "advertising_id" key rather than from an advertising
    // library. A null here becomes an empty header.
    return Settings.Secure.getString(IncentApp.getContext().getContentResolver(), "advertising_id");
  }
}
