/*
 * Stand-in for Tune's activity hooks (not served), which old Android versions call by hand: they
 * do nothing here.
 */
package com.tune.ma.application;

import android.app.Activity;

public class TuneActivity {
  public static void onStart(Activity activity) {
  }

  public static void onResume(Activity activity) {
  }

  public static void onStop(Activity activity) {
  }
}
