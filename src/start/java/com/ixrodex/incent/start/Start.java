/*
 * Command-line entry that runs a single Robolectric test so a screen can be walked without a
 * device. main runs Run through JUnitCore, and Run chooses between an intent-driven launch and an
 * SDK host, then reports whatever is on top.
 */
package com.ixrodex.incent.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.veldavex.sdk.model.enums.AdFormat;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Runs the app the way a phone would, with Robolectric as the phone: starts the server stand-in,
 * launches the manifest's launcher screen (or -Dactivity=class with -Dextras=key=value,...),
 * or, with -Dsdk=OFFER_WALL, NON_INCENT_WALL or SURVEYS, runs SdkHost's example of a host opening
 * the SDK's wall; follows the screens it opens until the screen settles, prints the texts on top and writes a
 * screenshot to target/screen.png.
 */
public class Start {
  public static void main(String[] args) {
    // Set before JUnitCore starts, because the Robolectric runner reads it when it is created.
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    Result result = JUnitCore.runClasses(Run.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    // Failures print their traces first, and the exit code carries the result, so scripts can
    // check it.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * Native graphics makes drawing produce real pixels, which the screenshot needs.
   */
  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public static class Run {
    @Test
    public void run() throws Exception {
      Phone.setUp();
      String sdk = System.getProperty("sdk", "");
      Activity top;
      if (sdk.isEmpty()) {
        top = Phone.launch(startIntent());
      } else {
        // A bare Activity acts as the host, so the SDK's startActivity lands in the queue that
        // follow reads.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // valueOf throws IllegalArgumentException for any name that is not an AdFormat constant,
        // such as a lowercase one.
        SdkHost.open(host, AdFormat.valueOf(sdk));
        top = Phone.follow(host);
      }
      System.out.println("Screen: " + top.getClass().getName());
      for (String text : Phone.visibleTexts(top)) {
        System.out.println("  " + text);
      }
      File png = new File("target/screen.png");
      Phone.screenshot(top, png);
      System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static Intent startIntent() {
      String activity = System.getProperty("activity");
      Intent intent;
      if (activity == null || activity.isEmpty()) {
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
      } else {
        intent = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(), activity);
      }
      String extras = System.getProperty("extras", "");
      // Each pair splits at its first '=', so "a=b=c" gives key a and value b=c. Pairs with no
      // key, such as "=x" or the empty default, are skipped, and every value is a string.
      for (String pair : extras.split(",")) {
        int eq = pair.indexOf('=');
        if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
      }
      return intent;
    }
  }
}
