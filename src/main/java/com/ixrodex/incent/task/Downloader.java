/*
 * A singleton that a screen attaches to. start either opens a store link directly or downloads the
 * file on a new thread. The download writes the response to an .apk in the external cache
 * directory and broadcasts progress only when the whole percent changes. It then opens the file
 * with the package-archive type, and a failure broadcasts 0 instead.
 */
package com.ixrodex.incent.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrodex.incent.IncentApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Gets a task's app: a store link opens in the store, any other link is downloaded with its
 * progress broadcast as "incent.app.Download" (extra "progress", 0 to 100) and then offered for
 * install.
 */
public class Downloader {
  public static final String ACTION_DOWNLOAD = "incent.app.Download";
  private static volatile Downloader instance;
  /**
   * Kept by the singleton until it is replaced. Without it, open uses the application context,
   * which needs FLAG_ACTIVITY_NEW_TASK.
   */
  private Activity activity;
  private final OkHttpClient client = new OkHttpClient();

  public static Downloader getInstance() {
    if (instance == null) {
      synchronized (Downloader.class) {
        if (instance == null) {
          instance = new Downloader();
        }
      }
    }
    return instance;
  }

  /** The screen that shows the download; the store and the installer open from it. */
  public void attachActivity(Activity activity) {
    this.activity = activity;
  }

  public void start(final String url) {
    if (TextUtils.isEmpty(url)) return;
    // A store link opens with no MIME type, so the system chooses the app that handles it, and
    // nothing is downloaded.
    if (url.startsWith("market://") || url.startsWith("https://play.google.com")) {
      open(Uri.parse(url), null);
      return;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        download(url);
      }
    }).start();
  }

  private void download(String url) {
    // The file takes the URL's last path segment plus ".apk", so ".../files/game" gives
    // "game.apk".
    File file = new File(IncentApp.getContext().getExternalCacheDir(), Uri.parse(url).getLastPathSegment() + ".apk");
    try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
      ResponseBody body = response.body();
      // A failed status or an empty body ends quietly: no broadcast is sent and nothing opens.
      if (!response.isSuccessful() || body == null) return;
      long length = body.contentLength();
      long done = 0;
      int lastProgress = -1;
      byte[] buffer = new byte[8192];
      try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
        for (int n; (n = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
          done += n;
          // Without a known length, contentLength is -1 and progress stays 0 until the final 100.
          // With a length of 2,000,000 bytes, 500,000 bytes read gives 25.
          int progress = length > 0 ? (int) (done * 100 / length) : 0;
          if (progress != lastProgress) {
            broadcast(progress);
            lastProgress = progress;
          }
        }
      }
      broadcast(100);
      open(Uri.fromFile(file), "application/vnd.android.package-archive");
    } catch (IOException e) {
      // Any IOException, from the request or from writing the file, broadcasts 0 and skips the
      // install.
      broadcast(0);
    }
  }

  private void broadcast(int progress) {
    Intent intent = new Intent(ACTION_DOWNLOAD);
    intent.putExtra("progress", progress);
    // Sent as an implicit broadcast from the application context, so any receiver registered for
    // ACTION_DOWNLOAD gets it.
    IncentApp.getContext().sendBroadcast(intent);
  }

  private void open(Uri uri, String type) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, type);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (activity != null) {
      activity.startActivity(intent);
    } else {
      IncentApp.getContext().startActivity(intent);
    }
  }
}
