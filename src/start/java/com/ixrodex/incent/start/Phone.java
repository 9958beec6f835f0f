/*
 * Robolectric harness shared by the start runner and the tests. Each test calls setUp first: it
 * resets the one local ApiServer, points both the app's and the SDK's stored base URL at it, and
 * primes the device settings the app reads. launch and follow drive screens by polling started
 * intents, waitFor advances the main looper until a condition holds, and visibleTexts and
 * screenshot read the top screen.
 */
package com.ixrodex.incent.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrodex.incent.network.ApiConfig;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.task.TickScheduler;
import com.veldavex.sdk.SdkSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Subscription;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, with Robolectric as the phone: the server stand-in and the setting that points
 * the app and the SDK at it, an IMEI, an advertising id, the manifest's install-time permissions and a mounted external storage, launching screens and
 * following the screens they open, and reading what a screen shows.
 */
public class Phone {
  public static final String IMEI = "356938035643809";
  public static final String ADVERTISING_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
  private static ApiServer server;

  /**
   * Starts the server stand-in once for the run (ApiClient keeps its first base URL) in its seed
   * state, and makes this phone ready for the app.
   */
  public static synchronized ApiServer setUp() throws IOException {
    if (server == null) {
      server = new ApiServer().start();
    }
    // Reset on every setUp, so each test starts from the seed data even though the server lives
    // for the whole run.
    server.reset();
    Application app = RuntimeEnvironment.getApplication();
    PrefUtils.saveString(ApiConfig.BASE_URL_KEY, server.baseUrl());
    // Uses commit rather than apply, so the SDK's URL is written before any screen starts.
    app.getSharedPreferences(SdkSession.PREFS_NAME, Context.MODE_PRIVATE).edit()
        .putString(SdkSession.BASE_URL_KEY, server.baseUrl()).commit();
    // Uses the same secure-setting key that AppUtils.getAdvertisingId reads.
    Settings.Secure.putString(app.getContentResolver(), "advertising_id", ADVERTISING_ID);
    try {
      PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
      // Grants every permission the manifest requests, so no screen stops at a prompt. If the
      // package cannot be found, only READ_PHONE_STATE is granted, which reading the device id
      // needs.
      shadowOf(app).grantPermissions(info.requestedPermissions);
    } catch (PackageManager.NameNotFoundException e) {
      shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // As in a new process: no ticking, and no screens listening to it, are left from an earlier run.
    TickScheduler ticks = TickScheduler.getInstance();
    // The fields tickSubscription and listeners are reached by reflection, so renaming either one
    // in TickScheduler fails here at run time.
    Subscription ticking = ReflectionHelpers.getField(ticks, "tickSubscription");
    if (ticking != null) ticking.unsubscribe();
    ReflectionHelpers.setField(ticks, "tickSubscription", null);
    ((Map<?, ?>) ReflectionHelpers.getField(ticks, "listeners")).clear();
    return server;
  }

  /** Runs the main looper (its clock too) until the condition holds, for at most ten seconds. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    // A wall-clock deadline. The condition is checked before each step, so a condition that
    // already holds returns without advancing anything.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      step();
    }
  }

  private static void step() throws InterruptedException {
    // Each step moves the looper's clock 50 ms, which fires due posts and delayed posts, then
    // sleeps 10 ms of real time so worker threads can post their results.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    Thread.sleep(10);
  }

  /**
   * Starts the screen of the intent, then follows each screen of the app that one opens until
   * none opens for a while; returns the screen on top.
   */
  public static Activity launch(Intent intent) throws Exception {
    return follow(start(intent));
  }

  /** Follows the screens of the app that open from the given one, as launch does. */
  public static Activity follow(Activity top) throws Exception {
    // Ends after 2 s of real time with no new intent, or after 15 s overall. Every intent, even
    // one for another app, restarts the quiet period.
    long quietSince = System.currentTimeMillis();
    long end = quietSince + 15000;
    while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
      step();
      // Each call takes one intent off the queue, so an intent read here is not seen again by the
      // caller.
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next == null) continue;
      quietSince = System.currentTimeMillis();
      if (isAppScreen(next)) {
        Activity opened = start(next);
        if (!opened.isFinishing()) top = opened; // a helper screen that closes at once stays below
      } else {
        System.out.println("(the app asked the phone to open: " + next + ")");
      }
    }
    return top;
  }

  private static boolean isAppScreen(Intent intent) {
    // Only explicit intents for this app's package count. Choosers and view intents have no
    // component or name another package, so they are printed instead.
    return intent.getComponent() != null
        && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
  }

  @SuppressWarnings("unchecked")
  private static Activity start(Intent intent) throws ClassNotFoundException {
    // Needs an explicit component. setup runs create, start and resume, so the returned screen is
    // live.
    Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** The texts that the screen shows, in the order of its views. */
  public static List<String> visibleTexts(Activity activity) {
    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // isShown is false when the view or any ancestor is hidden, so a hidden group drops its whole
    // subtree; buttons and edit fields are TextViews, so their labels count too.
    if (!view.isShown()) return;
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) texts.add(text.toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts);
      }
    }
  }

  /** Draws the screen into a PNG file. */
  public static void screenshot(Activity activity, File file) throws IOException {
    View root = activity.getWindow().getDecorView();
    // At least 1×1, because createBitmap refuses a zero size when the screen has not been laid
    // out.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
