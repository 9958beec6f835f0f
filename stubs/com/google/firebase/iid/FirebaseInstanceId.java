/*
 * Stand-in for Firebase's instance id (not served): the token is a random id made once for this
 * app's installation and kept in its preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
  private static Context context;

  /** The stand-in needs the app's context to keep its token; the service hands it on start. */
  static void attach(Context appContext) {
    context = appContext.getApplicationContext();
  }

  static boolean hasToken() {
    return context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE).contains("token");
  }

  public static FirebaseInstanceId getInstance() {
    return new FirebaseInstanceId();
  }

  public String getToken() {
    SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
    String token = prefs.getString("token", null);
    // The real getToken may return null until a token arrives; this stub always makes one at once.
    if (token == null) {
      token = UUID.randomUUID().toString();
      prefs.edit().putString("token", token).apply();
    }
    return token;
  }
}
