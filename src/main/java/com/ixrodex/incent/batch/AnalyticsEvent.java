/*
 * Wraps one user action in the form the action report needs: toJson turns its name, its parameters
 * and its creation time into an object with "action", a "params" array and "time" in milliseconds.
 * EventBatcher collects these objects into the array it sends.
 */
package com.ixrodex.incent.batch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user action for the server's action report: its name, its parameters (such as a task id)
 * and when it happened.
 */
public class AnalyticsEvent {
  private final String action;
  private final String[] params;
  private final long time;

  public AnalyticsEvent(String action, String... params) {
    this.action = action;
    this.params = params;
    // The time is taken when the event is built, not when its batch is sent, so each action keeps
    // its own moment even after waiting in the queue.
    this.time = System.currentTimeMillis();
  }

  public JSONObject toJson() {
    JSONObject object = new JSONObject();
    try {
      object.put("action", action);
      JSONArray array = new JSONArray();
      // Called with no parameters, params is an empty array and the JSON gets "params": [].
      for (String param : params) {
        array.put(param);
      }
      object.put("params", array);
      object.put("time", time);
    } catch (JSONException e) {
      // the names are fixed strings: put never fails here
    }
    return object;
  }
}
