/*
 * Stand-in for Google Analytics' Tracker (Play services are not served): it keeps the screen name
 * and the hits that the app sends, in memory, and logs each hit. Nothing leaves the phone.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
  private String screenName;
  private final List<Map<String, String>> hits = new ArrayList<>();

  public void setScreenName(String screenName) {
    this.screenName = screenName;
  }

  /** Sends a hit: it is kept with the current screen name. */
  public void send(Map<String, String> hit) {
    Map<String, String> sent = new HashMap<>(hit);
    sent.put("screen", screenName);
    hits.add(sent);
    Log.d("Analytics", "hit " + sent);
  }

  /** The hits sent so far, oldest first. */
  public List<Map<String, String>> getHits() {
    // The real Tracker has no getHits; this one hands out the live list, not a copy.
    return hits;
  }
}
