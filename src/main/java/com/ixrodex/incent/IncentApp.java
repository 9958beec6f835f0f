/*
 * Application subclass that keeps the process-wide instance and the server's settings. onCreate
 * must run before anything else reads them: it stores the instance, restores the settings saved as
 * JSON under "AppSetting", sets up the image loader, starts the instance-id service and hooks
 * activity starts to raise the started flag. The static getters hand out that one instance, so
 * before onCreate they return null. setSettingModel is the way fresh settings come in, and it also
 * passes their timestamp on to TickScheduler so that task countdowns follow the server's clock.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.ixrodex.incent.model.SettingModel;
import com.ixrodex.incent.reward.DeviceInfo;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.service.FCMInstalceIdService;
import com.ixrodex.incent.task.TickScheduler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the app settings that the server sent (restored from the "AppSetting"
 * preference on start), knows whether a screen of the app has been started in this process, and
 * sets up the image loader and starts the instance-id service.
 */
public class IncentApp extends Application {
  /**
   * Assigned first thing in onCreate and never cleared, so getInstance and getContext are valid
   * for the rest of the process.
   */
  private static IncentApp instance;
  private SettingModel settingModel;
  private boolean started;
  private Tracker tracker;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // A null string means no settings were saved yet; settingModel then stays null until
    // getSettingModel or setSettingModel fills it.
    String setting = PrefUtils.getStringOrNull("AppSetting");
    if (setting != null) {
      settingModel = new Gson().fromJson(setting, SettingModel.class);
    }
    // ImageLoader must be initialised once before any image is displayed through it; the default
    // configuration is built from this application context.
    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    startService(new Intent(this, FCMInstalceIdService.class));
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
        // Only ever set here and never cleared, so the flag tells whether any activity has started
        // since the process began, not whether one is visible now.
        started = true;
      }

      @Override
      public void onActivityResumed(Activity activity) {
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
    });
  }

  public static IncentApp getInstance() {
    return instance;
  }

  public static Context getContext() {
    return instance;
  }

  /**
   * The id that the app sends as the user's token: the phone's IMEI, as in the app-imei header.
   */
  public static String getAppId() {
    return DeviceInfo.getImei();
  }

  /**
   * The settings from the server; empty ones until the first answer.
   */
  public SettingModel getSettingModel() {
    // An empty model is made instead of returning null, so callers such as RecordBatcher.add can
    // read its numbers, which are then 0 and make them use their own defaults.
    if (settingModel == null) {
      settingModel = new SettingModel();
    }
    return settingModel;
  }

  /** Keeps the settings, and the server's time that they carry for the task countdowns. */
  public void setSettingModel(SettingModel settingModel) {
    this.settingModel = settingModel;
    // A timestamp of 0 or less counts as not sent, and the scheduler keeps whatever server time it
    // already had.
    if (settingModel.getTimestamp() > 0) {
      TickScheduler.getInstance().setServerTime(settingModel.getTimestamp());
    }
  }

  /**
   * The app's analytics tracker, made on first use.
   */
  public synchronized Tracker getTracker() {
    // The method is synchronized so that two threads asking at once cannot each create a tracker.
    if (tracker == null) {
      tracker = new Tracker();
    }
    return tracker;
  }

  /**
   * True once a screen of the app has been started in this process.
   */
  public boolean isStarted() {
    return started;
  }
}
