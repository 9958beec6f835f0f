/*
 * Wraps one private preferences file, "incent", fetched through the application context on every
 * call.
 */
package com.ixrodex.incent.reward;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrodex.incent.IncentApp;

/**
 * String values kept in the app's SharedPreferences.
 */
public class PrefUtils {
  private static final String PREFS_NAME = "incent";

  private static SharedPreferences prefs() {
    return IncentApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static void saveString(String key, String value) {
    // apply writes to disk in the background, but a read right after already sees the new value in
    // memory.
    prefs().edit().putString(key, value).apply();
  }

  /**
   * The stored value, or defaultValue when none is stored.
   */
  public static String getString(String key, String defaultValue) {
    return prefs().getString(key, defaultValue);
  }

  /**
   * Like getString with a null default, for callers that must tell a missing value from an empty
   * one.
   */
  public static String getStringOrNull(String key) {
    return prefs().getString(key, null);
  }
}
