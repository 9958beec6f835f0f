/*
 * Buffers analytics events in one list guarded by its own lock and sends them as one JSON array
 * per batch. queueEvent adds an event, then either flushes at once when the list reaches
 * BATCH_SIZE or starts a DELAY_SECONDS timer when the event is the first of a new batch. flush
 * copies and clears the list under the lock and makes the network call outside it.
 * reportInstalledApps works on its own: it walks the installed packages and sends three
 * comma-joined lists in a single call. Both paths only log the outcome through LoggingSubscriber
 * and never retry.
 */
package com.ixrodex.incent.batch;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.network.ApiClient;
import com.orhanobut.logger.Logger;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Queues the user's actions and sends them to the server in batches with ApiClient.reportActions:
 * at once when BATCH_SIZE are queued, else DELAY_SECONDS after the first of a batch. Also reports
 * the phone's installed apps.
 */
public class EventBatcher {
  /**
   * With 10, the tenth queued event flushes inside queueEvent; the timer armed by the first event
   * still fires later and sends whatever has been queued since, or nothing.
   */
  static final int BATCH_SIZE = 10;
  static final int DELAY_SECONDS = 30;
  private static volatile EventBatcher instance;
  private final List<AnalyticsEvent> events = new ArrayList<>();

  /**
   * Double-checked locking: the volatile field makes a fully built instance visible to threads
   * that skip the lock.
   */
  public static EventBatcher getInstance() {
    if (instance == null) {
      synchronized (EventBatcher.class) {
        if (instance == null) {
          instance = new EventBatcher();
        }
      }
    }
    return instance;
  }

  public void queueEvent(AnalyticsEvent event) {
    synchronized (events) {
      events.add(event);
      if (events.size() >= BATCH_SIZE) {
        // flush is entered while this thread already holds the events lock, which Java's
        // re-entrant monitors allow.
        flush();
      } else if (events.size() == 1) {
        Observable.timer(DELAY_SECONDS, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
          @Override
          public void call(Long tick) {
            flush();
          }
        });
      }
    }
  }

  /** Sends what is queued, if anything. */
  public void flush() {
    JSONArray batch = new JSONArray();
    // Copying and clearing under the lock means events queued during the network call go into the
    // next batch, neither lost nor sent twice.
    synchronized (events) {
      for (AnalyticsEvent event : events) {
        batch.put(event.toJson());
      }
      events.clear();
    }
    // An empty array, as when a timer fires after a size-triggered flush, sends nothing.
    if (batch.length() > 0) {
      ApiClient.getInstance().reportActions(batch).subscribe(new LoggingSubscriber("actions"));
    }
  }

  /**
   * Sends the installed apps: their package names, their icons' resource ids and the packages
   * installed or updated in the last day.
   */
  public void reportInstalledApps() {
    StringBuilder names = new StringBuilder();
    StringBuilder icons = new StringBuilder();
    StringBuilder recent = new StringBuilder();
    // Cutoff for the recent list: packages whose lastUpdateTime is later than 24 hours before now,
    // which includes fresh installs because that time is also set on first install.
    long dayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
    PackageManager pm = IncentApp.getContext().getPackageManager();
    for (PackageInfo info : pm.getInstalledPackages(0)) {
      // Each list puts a comma before every item but the first, giving for example "a,b,c"; the
      // icons list follows the names list item by item, with 0 for a package that has no
      // applicationInfo.
      names.append(names.length() > 0 ? "," : "").append(info.packageName);
      icons.append(icons.length() > 0 ? "," : "").append(info.applicationInfo == null ? 0 : info.applicationInfo.icon);
      if (info.lastUpdateTime > dayAgo) {
        recent.append(recent.length() > 0 ? "," : "").append(info.packageName);
      }
    }
    ApiClient.getInstance().reportApps(names.toString(), icons.toString(), recent.toString())
        .subscribe(new LoggingSubscriber("installed apps"));
  }

  /**
   * One subscriber type for both reports; it only logs, with what naming the report in the
   * message.
   */
  private static class LoggingSubscriber extends Subscriber<BaseResponseModel> {
    private final String what;

    LoggingSubscriber(String what) {
      this.what = what;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
      Logger.d("Report of %s not sent: %s", what, e);
    }

    @Override
    public void onNext(BaseResponseModel model) {
      Logger.d("Report of %s sent", what);
    }
  }
}
