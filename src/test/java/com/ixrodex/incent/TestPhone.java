package com.ixrodex.incent;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixrodex.incent.network.ApiConfig;
import com.ixrodex.incent.reward.PrefUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part for tests: one server stand-in for the whole run (ApiClient keeps its first
 * base URL), the base-URL setting, an IMEI and the phone-state permission.
 */
public class TestPhone {
  private static ApiServer server;

  public static synchronized ApiServer setUp() throws IOException {
    if (server == null) {
      server = new ApiServer().start();
    }
    PrefUtils.saveString(ApiConfig.BASE_URL_KEY, server.baseUrl());
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setDeviceId("356938035643809");
    return server;
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }
}
