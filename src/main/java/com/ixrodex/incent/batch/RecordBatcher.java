/*
 * Gathers ReportItem records and sends each batch as one signed form POST, away from the caller's
 * thread. add reads the limit and interval from the current settings every time, using 10 records
 * and 60 seconds when they are 0 or less. Reaching the limit queues an immediate send, and the
 * first item of a batch schedules a delayed one. Both run sendTask on one single-thread executor,
 * so sends never overlap, and sendTask takes the whole list under its lock before sending. A
 * failed send is logged and its batch dropped.
 */
package com.ixrodex.incent.batch;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.model.SettingModel;
import com.ixrodex.incent.network.ApiConfig;
import com.ixrodex.incent.reward.DeviceInfo;
import com.ixrodex.incent.reward.Sha1Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Collects the records of the app's requests and sends them to the server's /log/request in
 * batches: when the settings' request_limit records are queued, or request_interval seconds after
 * the first one of a batch was queued.
 */
public class RecordBatcher {
  private static final int DEFAULT_LIMIT = 10;
  private static final int DEFAULT_INTERVAL = 60;
  private static final String PATH = "/log/request";
  private static volatile RecordBatcher instance;

  private final List<ReportItem> items = new ArrayList<>();
  /**
   * One thread runs every send in order; a scheduled send that finds the list already emptied by a
   * limit send returns at once.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  private final OkHttpClient client = new OkHttpClient();

  public static RecordBatcher getInstance() {
    if (instance == null) {
      synchronized (RecordBatcher.class) {
        if (instance == null) {
          instance = new RecordBatcher();
        }
      }
    }
    return instance;
  }

  public void add(ReportItem item) {
    SettingModel setting = IncentApp.getInstance().getSettingModel();
    // Example: request_limit 0 gives a limit of 10, while request_limit 5 sends on the fifth
    // queued item.
    int limit = setting.getRequest_limit() > 0 ? setting.getRequest_limit() : DEFAULT_LIMIT;
    int interval = setting.getRequest_interval() > 0 ? setting.getRequest_interval() : DEFAULT_INTERVAL;
    synchronized (items) {
      items.add(item);
      if (items.size() >= limit) {
        executor.execute(sendTask);
      } else if (items.size() == 1) {
        executor.schedule(sendTask, interval, TimeUnit.SECONDS);
      }
    }
  }

  private final Runnable sendTask = new Runnable() {
    @Override
    public void run() {
      List<ReportItem> batch;
      synchronized (items) {
        // The list can already be empty when a delayed send follows an immediate one that took
        // every item.
        if (items.isEmpty()) return;
        batch = new ArrayList<>(items);
        items.clear();
      }
      send(batch);
    }
  };

  private void send(List<ReportItem> batch) {
    // Gson writes ReportItem's private fields under their own names: method, url, code, duration
    // and result.
    String contents = new Gson().toJson(batch);
    String baseUrl = ApiConfig.getBaseUrl();
    // The base URL loses its last character before PATH is added, so a base ending in "/" gives
    // exactly one slash before log/request; the sign is SHA-1 over PATH, the trimmed JSON and a
    // fixed suffix, so contents must be sent exactly as signed.
    Request request = new Request.Builder()
        .url(baseUrl.substring(0, baseUrl.length() - 1) + PATH)
        .headers(DeviceInfo.buildCommonRequest())
        .post(new FormBody.Builder()
            .add("contents", contents)
            .add("sign", Sha1Util.sha1(PATH + contents.trim() + "test"))
            .build())
        .build();
    // try-with-resources closes the response; any status code counts as sent and only an
    // IOException is reported as a failure, and in both cases the batch is not queued again.
    try (Response response = client.newCall(request).execute()) {
      Logger.d("Sent %d request records: %d", batch.size(), response.code());
    } catch (IOException e) {
      Logger.d("Request records not sent: %s", e);
    }
  }
}
