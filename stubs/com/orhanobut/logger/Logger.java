/*
 * Stand-in for the logging library's Logger (not served by Maven Central): the calls the app
 * makes, printed through android.util.Log under the tag "Incent".
 */
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
  private static final String TAG = "Incent";

  private Logger() {
  }

  /** A debug message, formatted with String.format when args are given. */
  public static void d(String message, Object... args) {
    Log.d(TAG, args.length == 0 ? message : String.format(message, args));
  }

  /** A plain information message, formatted the same way. */
  public static void i(String message, Object... args) {
    Log.i(TAG, args.length == 0 ? message : String.format(message, args));
  }

  /** A JSON object or array, indented; anything else as it is. */
  public static void json(String json) {
    String text = json;
    try {
      text = json.trim().startsWith("[") ? new JSONArray(json).toString(2) : new JSONObject(json).toString(2);
    } catch (JSONException e) {
      // not JSON: logged as it is
    }
    Log.d(TAG, text);
  }
}
