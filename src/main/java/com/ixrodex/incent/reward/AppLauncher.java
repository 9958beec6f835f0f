/*
 * Keeps one shared instance holding the store link set by initWebView. launchInstalledApp reads
 * the task's package from preferences, stamps the launch time under a key, and hands that key to
 * TaskManager, so the time spent away can be measured against the stamp later.
 */
package com.ixrodex.incent.reward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.task.TaskManager;

/**
 * Opens the current task's app (the package and step count kept in the "packageName" preferences)
 * and records when, so that the time the user spends in it counts for the task; falls back to the
 * app's store link when it isn't installed and the caller asks for that.
 */
public class AppLauncher {
  /**
   * Double-checked locking. volatile makes the fully built instance visible to the other threads
   * that read it without the lock.
   */
  private static volatile AppLauncher instance;
  private String marketUrl;

  public static AppLauncher getInstance() {
    if (instance == null) {
      synchronized (AppLauncher.class) {
        if (instance == null) {
          instance = new AppLauncher();
        }
      }
    }
    return instance;
  }

  /** The store link of the current task's app. */
  public void initWebView(String marketUrl) {
    this.marketUrl = marketUrl;
  }

  /** Launches the app; returns false when it isn't installed. */
  public boolean launchInstalledApp(boolean openStoreIfMissing) {
    Context context = IncentApp.getContext();
    // Mode 0 is MODE_PRIVATE. An empty package name is treated the same as an app that isn't
    // installed.
    String packageName = context.getSharedPreferences("packageName", 0).getString("packageName", "");
    Intent launch = TextUtils.isEmpty(packageName) ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (launch == null) {
      if (openStoreIfMissing && !TextUtils.isEmpty(marketUrl)) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        store.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(store);
      }
      return false;
    }
    // The key joins the package and the step count, so a package with detailSize 3 gives
    // "<package>_3", and each step count of the same app keeps its own timestamp.
    String key = packageName + "_" + context.getSharedPreferences("packageName", 0).getInt("detailSize", 0);
    // elapsedRealtime counts from boot, including sleep, so the measured span ignores wall-clock
    // changes.
    PrefUtils.saveString("CacheData_AppOpenAt_" + key, "" + SystemClock.elapsedRealtime());
    TaskManager.getInstance().setOpenedPackageKey(key);
    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(launch);
    return true;
  }
}
