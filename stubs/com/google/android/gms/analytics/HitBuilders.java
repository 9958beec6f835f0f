/*
 * Stand-in for Google Analytics' HitBuilders (Play services are not served): a screen-view hit is
 * a map with its hit type.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
  public static class ScreenViewBuilder {
    public Map<String, String> build() {
      Map<String, String> hit = new HashMap<>();
      // The real ScreenViewBuilder keys the hit type as "&t"; this stub uses "type".
      hit.put("type", "screenview");
      return hit;
    }
  }
}
