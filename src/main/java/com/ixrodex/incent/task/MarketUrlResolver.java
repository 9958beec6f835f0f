/*
 * Keeps three maps and lists under this object's lock: the queue of URLs to resolve ahead of time,
 * the results found so far (null results included), and the callbacks waiting on each URL. Work
 * starts by launching GetMarketUrlActivity, with a "url" extra for one URL or with no extra for
 * the queue. Results come back through onUrlResolved. It stores each result, drops the URL from
 * the queue and hands its waiters their answer on the main thread.
 */
package com.ixrodex.incent.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.ui.activity.GetMarketUrlActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Turns tasks' tracking URLs into the market:// links they lead to, one at a time, through
 * GetMarketUrlActivity's WebView; queued URLs are resolved ahead of time, and a URL asked for with
 * a callback is resolved at once. A URL that leads to no store page resolves to null.
 */
public class MarketUrlResolver {
  public interface UrlCallback {
    void onResolved(String url);
  }

  private static volatile MarketUrlResolver instance;
  private final LinkedList<String> queue = new LinkedList<>();
  private final Map<String, String> resolved = new HashMap<>();
  private final Map<String, List<UrlCallback>> callbacks = new HashMap<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static MarketUrlResolver getInstance() {
    if (instance == null) {
      synchronized (MarketUrlResolver.class) {
        if (instance == null) {
          instance = new MarketUrlResolver();
        }
      }
    }
    return instance;
  }

  /** Queues the URLs not resolved yet and starts resolving them in the background. */
  public synchronized void enqueueUrls(List<String> urls) {
    // The activity is launched only when the queue was empty before this call. For example, with a
    // queue of [a], enqueuing [b, a] adds b, skips a and launches nothing.
    boolean idle = queue.isEmpty();
    for (String url : urls) {
      // containsKey is used rather than a null check, so a URL that resolved to null counts as
      // done and is not queued again.
      if (!resolved.containsKey(url) && !queue.contains(url)) {
        queue.add(url);
      }
    }
    if (idle && !queue.isEmpty()) {
      startResolver(null);
    }
  }

  /** The next queued URL, or null when none is left. */
  public synchronized String nextUnresolvedUrl() {
    return queue.peek();
  }

  public void resolveUrl(String url, UrlCallback callback) {
    synchronized (this) {
      // Only the first waiter on a URL launches the activity; later waiters just join its list. A
      // URL that is already in the queue still gets its own launch here.
      if (!resolved.containsKey(url)) {
        List<UrlCallback> waiting = callbacks.get(url);
        if (waiting == null) {
          waiting = new ArrayList<>();
          callbacks.put(url, waiting);
        }
        waiting.add(callback);
        if (waiting.size() == 1) {
          startResolver(url);
        }
        return;
      }
    }
    // A cached answer is delivered outside the lock, on the caller's thread. Waiters, in contrast,
    // are called on the main thread.
    callback.onResolved(resolved.get(url));
  }

  /** The WebView's result for a URL: its market:// link, or null. */
  public void onUrlResolved(String url, final String marketUrl) {
    final List<UrlCallback> waiting;
    synchronized (this) {
      // The result is stored even for a URL that nobody queued or waited for.
      resolved.put(url, marketUrl);
      queue.remove(url);
      waiting = callbacks.remove(url);
    }
    if (waiting != null) {
      // Waiters are called after the lock is released, on the main looper.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          for (UrlCallback callback : waiting) {
            callback.onResolved(marketUrl);
          }
        }
      });
    }
  }

  private void startResolver(String url) {
    Intent intent = new Intent(IncentApp.getContext(), GetMarketUrlActivity.class);
    if (url != null) {
      intent.putExtra("url", url);
    }
    // NEW_TASK is needed because the launch uses the application context rather than an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    IncentApp.getContext().startActivity(intent);
  }
}
