/*
 * Estimates server time from an offset against the device's elapsed-time clock, and drives a
 * once-per-second tick on the main thread for listeners grouped by owner. setServerTime stores the
 * offset and getServerTime applies it, reading the stored value after a restart. startTicking
 * starts a single shared interval that belongs to whichever activity called last, and stopTicking
 * stops it only for that activity. The tick loop and the listener add and remove calls share one
 * lock.
 */
package com.ixrodex.incent.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixrodex.incent.IncentApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TickScheduler {

    private static class InstanceHolder {
        private static final TickScheduler instance = new TickScheduler();
    }

    private TickScheduler() {
    }

    public static TickScheduler getInstance() {
        return TickScheduler.InstanceHolder.instance;
    }

    /**
     * Elapsed millis minus server millis; zero means it has not been set in this process, so
     * getServerTime loads the stored value.
     */
    private long timeDiff;

    public void setServerTime(long serverTimeInSecond) {
        this.timeDiff = saveTimeDiff(serverTimeInSecond * 1000);
    }

    private long saveTimeDiff(long serverTimeInMixSecond) {
        SharedPreferences prefs = IncentApp.getInstance().getSharedPreferences("timestamp", Context.MODE_PRIVATE);
        // Example: elapsed 50000 and server 2000000 ms give -1950000; later, at elapsed 60000,
        // getServerTime returns 60000 + 1950000 = 2010000, ten seconds on.
        long timeDiff = SystemClock.elapsedRealtime() - serverTimeInMixSecond;
        // commit writes synchronously, so the offset is on disk before the method returns.
        prefs.edit().putLong("timestamp_diff", timeDiff).commit();
        return timeDiff;
    }

    private long loadTimeDiff() {
        SharedPreferences prefs = IncentApp.getInstance().getSharedPreferences("timestamp", Context.MODE_PRIVATE);
        return prefs.getLong("timestamp_diff", 0);
    }

    public long getServerTime() {
        if (timeDiff == 0L) {
            timeDiff = loadTimeDiff();
        }
        return SystemClock.elapsedRealtime() - timeDiff;
    }

    private String activityName;
    private Subscription tickSubscription;

    /**
     * The activity name is recorded on every call, even when the interval is already running, so
     * the latest caller is the one that can stop it.
     */
    public void startTicking(Activity activity) {
        activityName = activity.toString();
        if (tickSubscription == null) {
            tickSubscription = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            notifyListeners(aLong);
                        }

                        // Every owner's listeners are called while the listeners lock is held, so
                        // registrations from other threads wait until the tick has finished.
                        public void notifyListeners(Long tick) {
                            synchronized (listeners) {
                                for (Object key : listeners.keySet()) {
                                    List<TickListener> listeners = TickScheduler.this.listeners.get(key);
                                    if (listeners == null) {
                                        continue;
                                    }
                                    for (TickListener listener : listeners) {
                                        listener.onTick();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * A call from an activity other than the last starter does nothing.
     */
    public void stopTicking(Activity activity) {
        if (TextUtils.equals(activityName, activity.toString())
                && tickSubscription != null
                && !tickSubscription.isUnsubscribed()) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
    }

    private Map<Object, List<TickListener>> listeners = new HashMap<>();

    public interface TickListener {

        void onTick();

    }

    /**
     * Calls onTick at once so a new listener does not wait up to a second for its first update.
     */
    public TickScheduler addTickListener(Object owner, TickListener listener) {
        synchronized (listeners) {
            List<TickListener> list = listeners.get(owner);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(owner, list);
            }
            list.add(listener);
            listener.onTick();
            return this;
        }
    }

    /**
     * Removes every listener registered under that owner.
     */
    public void removeTickListener(Object owner) {
        synchronized (listeners) {
            listeners.remove(owner);
        }
    }

}
