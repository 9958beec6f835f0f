/*
 * Tracks the app's shown activities in a list guarded by this object's lock. register adds an
 * activity and ignores duplicates. When the list goes from empty to one it records onlineSince and
 * starts a chain: fetch the interval from the server, use 300 seconds on failure or 0, then send a
 * report every interval seconds. unregister removes an activity and, when the list becomes empty,
 * stops the chain and sends a leaving report. Every register needs a matching unregister, or the
 * list keeps the activity and reporting never stops.
 */
package com.ixrodex.incent.monitor;

import android.app.Activity;

import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.OnlineModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.reward.DeviceInfo;
import com.orhanobut.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Knows which of the app's screens are shown, and reports the user online while one is: when the
 * first screen shows, it asks the server how often to report (getOnlineStatus), then sends an
 * online report (reportOnline) at that interval, and a last one when the last screen goes.
 */
public class ActivityRegistry {
  private static final int DEFAULT_INTERVAL = 300;
  private static volatile ActivityRegistry instance;
  /**
   * Holds strong references, so an activity stays in memory until it is unregistered.
   */
  private final List<Activity> activities = new ArrayList<>();
  private Subscription reporting;
  private long onlineSince;

  public static ActivityRegistry getInstance() {
    if (instance == null) {
      synchronized (ActivityRegistry.class) {
        if (instance == null) {
          instance = new ActivityRegistry();
        }
      }
    }
    return instance;
  }

  public synchronized void register(Activity activity) {
    // A repeat register changes nothing, so it cannot restart reporting or reset onlineSince.
    if (activities.contains(activity)) return;
    activities.add(activity);
    if (activities.size() == 1) {
      onlineSince = System.currentTimeMillis();
      reporting = ApiClient.getInstance().getOnlineStatus(DeviceInfo.getVersionName())
          .onErrorReturn(new Func1<Throwable, OnlineModel>() {
            @Override
            public OnlineModel call(Throwable throwable) {
              return new OnlineModel();
            }
          })
          .flatMap(new Func1<OnlineModel, Observable<Long>>() {
            @Override
            public Observable<Long> call(OnlineModel model) {
              // Example: online_interval 60 reports at 60, 120 and 180 seconds and so on, while 0
              // reports every 300; the first tick comes after one interval, not at once.
              int interval = model.getOnline_interval() > 0 ? model.getOnline_interval() : DEFAULT_INTERVAL;
              return Observable.interval(interval, TimeUnit.SECONDS);
            }
          })
          .subscribe(new Action1<Long>() {
            @Override
            public void call(Long tick) {
              // Ticks come on an Rx scheduler thread; report is synchronized, so it never runs
              // during a register or unregister.
              report(false);
            }
          });
    }
  }

  public synchronized void unregister(Activity activity) {
    // Returns unless the activity was registered and was the last one; unregistering an unknown
    // activity does nothing.
    if (!activities.remove(activity) || !activities.isEmpty()) return;
    if (reporting != null) {
      reporting.unsubscribe();
    }
    // Runs after the removal, so the leaving report always has an empty screen name.
    report(true);
  }

  private synchronized void report(boolean leaving) {
    JSONArray array = new JSONArray();
    try {
      JSONObject entry = new JSONObject();
      // since is when the first screen of this online stretch appeared and time is now, both in
      // milliseconds, so the server can derive the duration.
      entry.put("since", onlineSince);
      entry.put("time", System.currentTimeMillis());
      // The simple class name of the most recently registered activity still in the list, or ""
      // when none is left.
      entry.put("screen", activities.isEmpty() ? "" : activities.get(activities.size() - 1).getClass().getSimpleName());
      entry.put("leaving", leaving);
      array.put(entry);
    } catch (JSONException e) {
      // If building the entry fails, no report is sent.
      return;
    }
    // The answer is not used; a failure is only logged and the report is not sent again.
    ApiClient.getInstance().reportOnline(array).subscribe(new Subscriber<BaseResponseModel>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
        Logger.d("Online report not sent: %s", e);
      }

      @Override
      public void onNext(BaseResponseModel model) {
      }
    });
  }
}
