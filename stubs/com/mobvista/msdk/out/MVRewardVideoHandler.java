/*
 * Stand-in for Mobvista's reward-video ad SDK (an ad service, not rebuilt): load() makes a video
 * ready, and show() plays it to its end at once and tells the listener so.
 */
package com.mobvista.msdk.out;

import android.app.Activity;

public class MVRewardVideoHandler {
  public interface RewardVideoListener {
    void onVideoEnded(String unitId, boolean completed);
  }

  private final String unitId;
  private RewardVideoListener listener;
  private volatile boolean ready;

  /**
   * The activity argument is ignored in this stub.
   */
  public MVRewardVideoHandler(Activity activity, String unitId) {
    this.unitId = unitId;
  }

  public void setRewardVideoListener(RewardVideoListener listener) {
    this.listener = listener;
  }

  public void load() {
    ready = true;
  }

  public boolean isReady() {
    return ready;
  }

  public void show() {
    if (!ready) return;
    ready = false;
    if (listener != null) {
      listener.onVideoEnded(unitId, true);
    }
  }
}
