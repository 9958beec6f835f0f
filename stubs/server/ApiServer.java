/*
 * Stand-in for the app's backend (ApiConfig's hosts, which can't be reached here): a small working
 * server on the JDK's HTTP server that serves every path of the Retrofit services in network.service
 * and the request records of /log/request, and files to download under /download/. It binds 127.0.0.1 on a free port, keeps its state in
 * memory for the one phone that uses it and starts from the seed file server/seed.json. It checks
 * each request's app-imei header and its sign as ApiClient computes it; an error answers non-200
 * with {"code": ..., "message": ...}, the body that ApiException reads.
 * It also stands in for the VeldaVex SDK's server under /sdk/ (the SDK's own base-URL setting
 * points there): the offer walls, the user's history, support requests, clicks, events and the
 * surveys, whose answers credit the user. Those requests carry the SDK's app id, user id and
 * their signature with the app's secret instead of the app's headers.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
  private static final Pattern UPLOAD = Pattern.compile("/task/([^/]+)/([^/]+)/upload");

  private final HttpServer http;
  private final JsonObject seed;
  // state
  private JsonObject user;
  private JsonArray tasks;
  private JsonArray mineTasks;
  private JsonArray pointRecords;
  private JsonArray exchangeRecords;
  private JsonArray offers;
  private JsonArray feedback;
  private JsonArray uploads;
  private JsonArray clicks;
  private List<String> imeis;
  private int coin;
  private int totalCoin;
  private String boundCode;
  private JsonArray sdkHistory;
  private List<String> surveysDone;
  /** What the app sent, by path: actions, online reports, installed apps, request records, offers. */
  public final Map<String, JsonArray> reports = new HashMap<>();

  public ApiServer() throws IOException {
    try (InputStream in = ApiServer.class.getResourceAsStream("/server/seed.json")) {
      seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::handle);
    reset();
  }

  /** Back to the state of the seed file, as if no phone had used the server. */
  public synchronized void reset() {
    user = seed.getAsJsonObject("user").deepCopy();
    tasks = JsonParser.parseString(seed.getAsJsonArray("tasks").toString().replace("{base}", baseUrl())).getAsJsonArray();
    offers = seed.getAsJsonArray("offers").deepCopy();
    mineTasks = new JsonArray();
    pointRecords = new JsonArray();
    exchangeRecords = new JsonArray();
    feedback = new JsonArray();
    uploads = new JsonArray();
    clicks = new JsonArray();
    imeis = new ArrayList<>();
    coin = seed.get("coin").getAsInt();
    totalCoin = coin;
    boundCode = "";
    sdkHistory = seed.getAsJsonObject("sdk").getAsJsonArray("history").deepCopy();
    surveysDone = new ArrayList<>();
    reports.clear();
  }

  /** A step of the user's task as the server keeps it, or null. */
  public synchronized JsonObject stepOf(String taskId, String stepId) {
    JsonObject mine = findMineTask(taskId);
    return mine == null ? null : findStep(mine.getAsJsonArray("step_detail"), stepId);
  }

  /** The invite code that the user has bound, or "". */
  public synchronized String getBoundCode() {
    return boundCode;
  }

  public ApiServer start() {
    http.start();
    return this;
  }

  public void stop() {
    http.stop(0);
  }

  /** The base URL that ApiConfig's setting takes, ending with "/". */
  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public synchronized int getCoin() {
    return coin;
  }

  /** The user as the server keeps it. */
  public synchronized JsonObject user() {
    return user.deepCopy();
  }

  /** Gives the user points, as a task's reward would. */
  public synchronized void credit(int points) {
    addPoints(points, 1, "credit");
  }

  /** A request's parameters, its raw body parts and its path. */
  private static class Call {
    String method;
    String path;
    Map<String, String> params = new TreeMap<>();
    Map<String, byte[]> parts = new HashMap<>();
    Map<String, String> fileNames = new HashMap<>();

    String get(String name) {
      return params.get(name);
    }

    int getInt(String name, int fallback) {
      try {
        return Integer.parseInt(params.get(name));
      } catch (RuntimeException e) {
        return fallback;
      }
    }
  }

  /** An answer that isn't 200. */
  private static class Failure extends Exception {
    final int status;
    final String code;

    Failure(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    if (exchange.getRequestURI().getPath().startsWith("/download/")) {
      download(exchange);
      return;
    }
    int status = 200;
    String body;
    try {
      Call call = read(exchange);
      boolean sdk = call.path.startsWith("/sdk/");
      if (sdk) {
        checkSdkSignature(call);
      } else if (isEmpty(exchange.getRequestHeaders().getFirst("app-imei"))) {
        throw new Failure(401, "no_imei", "The app-imei header is missing");
      } else {
        checkSign(call);
      }
      JsonElement answer;
      synchronized (this) {
        answer = sdk ? sdkRoute(call) : route(call, exchange.getRequestHeaders().getFirst("app-imei"));
      }
      body = answer.toString();
    } catch (Failure f) {
      status = f.status;
      JsonObject error = new JsonObject();
      error.addProperty("code", f.code);
      error.addProperty("message", f.getMessage());
      body = error.toString();
    } catch (RuntimeException e) {
      status = 500;
      JsonObject error = new JsonObject();
      error.addProperty("code", "server_error");
      error.addProperty("message", String.valueOf(e));
      body = error.toString();
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** A file to download (an app's package): 64 KiB, as the stores' links lead to. */
  private static void download(HttpExchange exchange) throws IOException {
    byte[] file = new byte[64 * 1024];
    exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
    exchange.sendResponseHeaders(200, file.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(file);
    }
  }

  private static Call read(HttpExchange exchange) throws IOException {
    Call call = new Call();
    call.method = exchange.getRequestMethod();
    call.path = exchange.getRequestURI().getRawPath();
    parseForm(exchange.getRequestURI().getRawQuery(), call.params);
    byte[] body = readAll(exchange.getRequestBody());
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
      parseForm(new String(body, StandardCharsets.UTF_8), call.params);
    } else if (type != null && type.startsWith("multipart/form-data")) {
      parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
    }
    return call;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static void parseForm(String text, Map<String, String> into) throws IOException {
    if (isEmpty(text)) return;
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      into.put(key, value);
    }
  }

  private static void parseMultipart(byte[] body, String boundary, Call call) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : text.split("--" + Pattern.quote(boundary))) {
      int headerEnd = part.indexOf("\r\n\r\n");
      if (headerEnd < 0) continue;
      String headers = part.substring(0, headerEnd);
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
      if (!name.find()) continue;
      String content = part.substring(headerEnd + 4, part.length() - 2);
      byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
      Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
      if (file.find()) {
        call.fileNames.put(name.group(1), file.group(1));
      } else {
        call.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
      }
      call.parts.put(name.group(1), bytes);
    }
  }

  /**
   * The sign as ApiClient makes it: SHA-1 of the path, the other parameters' values in the order
   * of their names, and "test"; an upload signs its path and its type.
   */
  private static void checkSign(Call call) throws Failure {
    StringBuilder text = new StringBuilder(call.path);
    if (UPLOAD.matcher(call.path).matches()) {
      text.append(call.get("type"));
    } else {
      for (Map.Entry<String, String> entry : call.params.entrySet()) {
        if (!entry.getKey().equals("sign")) text.append(entry.getValue().trim());
      }
    }
    if (!sha1(text + "test").equals(call.get("sign"))) {
      throw new Failure(403, "sign_error", "The request's sign doesn't match");
    }
  }

  static String sha1(String text) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  private static long now() {
    return System.currentTimeMillis() / 1000;
  }

  /** Now as the record rows show a date, in UTC. */
  private static String dateSample() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }

  private JsonElement route(Call call, String imei) throws Failure {
    String key = call.method + " " + call.path;
    Matcher upload = UPLOAD.matcher(call.path);
    if (upload.matches() && call.method.equals("POST")) return upload(call, upload.group(2));
    switch (key) {
      case "GET /setting/install":
      case "GET /setting/open":
        return settings(imei);
      case "POST /setting/locale":
        user.addProperty("locale", call.get("locale"));
        return new JsonObject();
      case "PATCH /task/click":
        clicks.add(call.get("step_id"));
        return settings(imei);
      case "GET /online/status":
        JsonObject online = new JsonObject();
        online.add("online_interval", seed.getAsJsonObject("settings").get("online_interval"));
        return online;
      case "POST /online/report":
      case "POST /log/action":
      case "POST /log/request":
        return report(call.path, JsonParser.parseString(call.get("contents")));
      case "POST /apps/report":
        JsonObject apps = new JsonObject();
        apps.addProperty("packages", call.get("packages"));
        apps.addProperty("icons", call.get("icons"));
        apps.addProperty("recent", call.get("recent"));
        return report(call.path, apps);
      case "GET /task/list":
        return taskList(call);
      case "GET /task/mine":
        JsonObject mine = page(mineTasks, call.getInt("page", 1), call.getInt("per_page", 10));
        int minePoints = 0;
        for (JsonElement task : mineTasks) minePoints += task.getAsJsonObject().get("point").getAsInt();
        mine.addProperty("coin", minePoints);
        return mine;
      case "POST /task/accept":
        return accept(call.get("task_id"), call.get("step_id"));
      case "DELETE /task/accept":
        return giveUp(call.get("task_id"));
      case "GET /task/detail":
        return detail(call.get("task_id"));
      case "GET /task/network":
        return networkStatus(call.get("task_id"));
      case "POST /task/complete":
        return complete(call);
      case "POST /task/reward":
        return reward(call.get("task_id"), call.get("step_id"));
      case "GET /offer/list":
        JsonArray fresh = new JsonArray();
        for (JsonElement offer : offers) {
          String campaign = offer.getAsJsonObject().get("campaign_id").getAsString();
          if (reports.getOrDefault("/offer/upload", new JsonArray()).toString().contains("\"" + campaign + "\"")) continue;
          fresh.add(offer);
        }
        JsonObject offerList = page(fresh, 1, Math.max(1, fresh.size()));
        offerList.addProperty("time", now());
        return offerList;
      case "POST /offer/upload":
        JsonArray uploaded = JsonParser.parseString(call.get("contents")).getAsJsonArray();
        report(call.path, uploaded);
        return page(uploaded, 1, Math.max(1, uploaded.size()));
      case "POST /video/reward":
        int videoCoin = seed.get("video_coin").getAsInt();
        addPoints(videoCoin, 1, "video " + call.get("video_id"));
        return page(new JsonArray(), 1, 10);
      case "GET /user/info":
        return user;
      case "PATCH /user/info":
        return updateUser(call);
      case "POST /user/feedback":
        JsonObject item = new JsonObject();
        for (String name : new String[]{"email", "title", "content"}) item.addProperty(name, call.get(name));
        feedback.add(item);
        return new JsonObject();
      case "GET /version":
        return version(call.getInt("version_code", 0));
      case "GET /qa/list":
        return page(seed.getAsJsonArray("qa"), call.getInt("page", 1), call.getInt("per_page", 10));
      case "GET /point":
      case "GET /point/balance":
        return points();
      case "GET /point/records":
        return page(pointRecords, call.getInt("page", 1), call.getInt("per_page", 20));
      case "GET /exchange/records":
        return page(exchangeRecords, call.getInt("page", 1), call.getInt("per_page", 20));
      case "GET /payment/list":
        return seed.getAsJsonArray("payments");
      case "POST /point/exchange":
        return exchange(call);
      case "GET /invite/info":
        return inviteInfo();
      case "GET /invite/config":
        return seed.getAsJsonObject("invite").getAsJsonObject("config");
      case "GET /invite/count":
        return inviteStats(call.getInt("type", 0));
      case "GET /invite/rules":
        JsonObject rules = new JsonObject();
        rules.add("contents", seed.getAsJsonObject("invite").getAsJsonArray("rules"));
        return rules;
      case "GET /invite/records":
        return inviteRecords(call);
      case "GET /invite/bind":
        JsonObject bind = new JsonObject();
        bind.addProperty("bind_code", boundCode);
        return bind;
      case "POST /invite/bind":
        return bindCode(call.get("code"));
      case "GET /invite/message":
        return seed.getAsJsonObject("invite").getAsJsonArray("messages");
      default:
        throw new Failure(404, "not_found", "No such path: " + key);
    }
  }

  private JsonObject settings(String imei) {
    JsonObject settings = seed.getAsJsonObject("settings").deepCopy();
    settings.add("id", user.get("id"));
    settings.addProperty("is_new", !imeis.contains(imei));
    settings.addProperty("timestamp", now());
    if (!imeis.contains(imei)) imeis.add(imei);
    return settings;
  }

  private JsonObject report(String path, JsonElement contents) {
    JsonArray list = reports.computeIfAbsent(path, p -> new JsonArray());
    if (contents.isJsonArray()) list.addAll(contents.getAsJsonArray());
    else list.add(contents);
    return new JsonObject();
  }

  /** One page of a list: contents with current, per_page and total. */
  private static JsonObject page(JsonArray all, int page, int perPage) {
    int current = Math.max(1, page);
    JsonArray contents = new JsonArray();
    for (int i = (current - 1) * perPage; i < Math.min(all.size(), current * perPage); i++) {
      contents.add(all.get(i));
    }
    JsonObject answer = new JsonObject();
    answer.add("contents", contents);
    answer.addProperty("current", current);
    answer.addProperty("per_page", perPage);
    answer.addProperty("total", all.size());
    return answer;
  }

  private JsonObject taskList(Call call) {
    int type = call.getInt("type", 1);
    JsonArray shown = new JsonArray();
    int points = 0;
    for (JsonElement task : tasks) {
      if (task.getAsJsonObject().get("show").getAsInt() == type) {
        shown.add(task);
        points += task.getAsJsonObject().get("point").getAsInt();
      }
    }
    JsonObject answer = page(shown, call.getInt("page", 1), call.getInt("per_page", 10));
    answer.addProperty("coin", points);
    return answer;
  }

  private JsonObject findTask(String taskId) throws Failure {
    for (JsonElement task : tasks) {
      if (task.getAsJsonObject().get("task_id").getAsString().equals(taskId)) return task.getAsJsonObject();
    }
    throw new Failure(404, "no_task", "No such task: " + taskId);
  }

  private JsonObject findMineTask(String taskId) {
    for (JsonElement task : mineTasks) {
      if (task.getAsJsonObject().get("task_id").getAsString().equals(taskId)) return task.getAsJsonObject();
    }
    return null;
  }

  private static JsonObject findStep(JsonArray steps, String stepId) {
    for (JsonElement step : steps) {
      if (step.getAsJsonObject().get("id").getAsString().equals(stepId)) return step.getAsJsonObject();
    }
    return null;
  }

  private String countryError(JsonObject task) {
    JsonArray countries = task.getAsJsonArray("country_code");
    String country = user.get("country_code").getAsString();
    if (countries == null || countries.size() == 0) return null;
    for (JsonElement code : countries) {
      if (code.getAsString().equalsIgnoreCase(country)) return null;
    }
    return "This task is not open in your country";
  }

  /**
   * Takes the task on the given step, or the step that a reward put next ("0"): the step joins the
   * user's task in progress ("10"), and the answer is the user's task.
   */
  private JsonObject accept(String taskId, String stepId) throws Failure {
    JsonObject task = findTask(taskId);
    String error = countryError(task);
    if (error != null) throw new Failure(400, "error_country", error);
    JsonObject mine = findMineTask(taskId);
    JsonObject step = findStep(task.getAsJsonArray("step_detail"), stepId);
    if (step == null) throw new Failure(404, "no_step", "No such step: " + stepId);
    if (mine == null) {
      if (task.get("task_remain").getAsInt() <= 0) throw new Failure(400, "task_remain_empty", "No places are left");
      task.addProperty("task_remain", task.get("task_remain").getAsInt() - 1);
      mine = task.deepCopy();
      mine.remove("show");
      mine.add("step_detail", new JsonArray());
      mine.add("step_detail_not", task.getAsJsonArray("step_detail").deepCopy());
      mineTasks.add(mine);
    }
    JsonObject taken = findStep(mine.getAsJsonArray("step_detail"), stepId);
    if (taken != null && !"0".equals(taken.get("status").getAsString())) {
      throw new Failure(400, "accept_repeat", "You have taken this task already");
    } else if (taken == null) {
      taken = step.deepCopy();
      mine.getAsJsonArray("step_detail").add(taken);
    }
    taken.addProperty("status", "10");
    taken.addProperty("accepted_at", now());
    mine.getAsJsonArray("step_detail_not").remove(findStep(mine.getAsJsonArray("step_detail_not"), stepId));
    mine.addProperty("step_ended_at", now() + taken.get("time_limit").getAsLong());
    return mine;
  }

  private JsonObject giveUp(String taskId) throws Failure {
    JsonObject mine = findMineTask(taskId);
    if (mine == null) throw new Failure(404, "no_task", "You haven't taken this task");
    mineTasks.remove(mine);
    JsonObject task = findTask(taskId);
    task.addProperty("task_remain", task.get("task_remain").getAsInt() + 1);
    return new JsonObject();
  }

  private JsonObject detail(String taskId) throws Failure {
    JsonObject mine = findMineTask(taskId);
    return mine != null ? mine : findTask(taskId);
  }

  private JsonObject networkStatus(String taskId) throws Failure {
    JsonObject status = new JsonObject();
    status.addProperty("error_country", countryError(findTask(taskId)));
    return status;
  }

  private JsonObject takenStep(String taskId, String stepId) throws Failure {
    JsonObject mine = findMineTask(taskId);
    JsonObject step = mine == null ? null : findStep(mine.getAsJsonArray("step_detail"), stepId);
    if (step == null) throw new Failure(404, "no_step", "This step hasn't been taken");
    return step;
  }

  /** The step is done and waits for its reward ("20"); what was written is kept with it. */
  private JsonObject complete(Call call) throws Failure {
    JsonObject step = takenStep(call.get("task_id"), call.get("step_id"));
    step.addProperty("status", "20");
    for (String name : new String[]{"content", "image", "extra"}) {
      if (call.get(name) != null) step.addProperty(name, call.get(name));
    }
    findMineTask(call.get("task_id")).addProperty("completed_at", now());
    return new JsonObject();
  }

  /**
   * Pays a done step ("20" becomes "30") and answers with the task's next step, not taken yet
   * ("0"; accept takes it), or with no step after the last one; a step that isn't done is refused
   * with check_task_false, and one that was paid already with no_step.
   */
  private JsonObject reward(String taskId, String stepId) throws Failure {
    JsonObject step = takenStep(taskId, stepId);
    if ("30".equals(step.get("status").getAsString())) {
      throw new Failure(400, "no_step", "This step has been rewarded");
    }
    if (!"20".equals(step.get("status").getAsString())) {
      throw new Failure(400, "check_task_false", "This step isn't done yet");
    }
    step.addProperty("status", "30");
    step.addProperty("rewarded_at", now());
    addPoints(step.get("point").getAsInt(), 1, findTask(taskId).get("title").getAsString());
    JsonObject mine = findMineTask(taskId);
    JsonArray rest = mine.getAsJsonArray("step_detail_not");
    if (rest.size() == 0) {
      return new JsonObject();
    }
    JsonObject next = rest.remove(0).getAsJsonObject();
    next.addProperty("status", "0");
    mine.getAsJsonArray("step_detail").add(next);
    return next;
  }

  private JsonObject upload(Call call, String taskId) throws Failure {
    JsonObject step = takenStep(taskId, call.get("type"));
    String url = "/uploads/" + taskId + "/" + call.get("type") + "/" + call.fileNames.get("file");
    step.addProperty("img_url", url);
    JsonObject item = new JsonObject();
    item.addProperty("url", url);
    item.addProperty("size", call.parts.containsKey("file") ? call.parts.get("file").length : 0);
    uploads.add(item);
    JsonObject answer = step.deepCopy();
    answer.addProperty("url", url);
    return answer;
  }

  private void addPoints(int change, int type, String content) {
    coin += change;
    if (change > 0) totalCoin += change;
    JsonObject record = new JsonObject();
    record.addProperty("change_coin", Math.abs(change));
    record.addProperty("change_type", type);
    record.addProperty("created_at", now());
    record.addProperty("created_at_timezone_sample", dateSample());
    record.addProperty("content", content);
    pointRecords.add(record);
  }

  private JsonObject points() {
    JsonObject points = new JsonObject();
    int done = 0;
    for (JsonElement mine : mineTasks) {
      for (JsonElement step : mine.getAsJsonObject().getAsJsonArray("step_detail")) {
        if ("30".equals(step.getAsJsonObject().get("status").getAsString())) done++;
      }
    }
    double rate = seed.get("rate").getAsDouble();
    points.addProperty("task", done);
    points.addProperty("coin", coin);
    points.addProperty("total_coin", totalCoin);
    points.addProperty("rate", rate);
    points.addProperty("currency_symbol", "$");
    points.addProperty("approximately", String.format("%.2f", coin * rate));
    return points;
  }

  private JsonObject updateUser(Call call) {
    for (String name : new String[]{"nickname", "email", "country_code"}) {
      if (call.get(name) != null) user.addProperty(name, call.get(name));
    }
    if (call.get("email") != null) user.addProperty("email_bind", 1);
    if (call.getInt("gender", 0) != 0) user.addProperty("gender", call.getInt("gender", 0));
    return new JsonObject();
  }

  private JsonObject version(int versionCode) {
    JsonObject version = seed.getAsJsonObject("version").deepCopy();
    version.addProperty("isNew", version.get("version_code").getAsInt() > versionCode ? 1 : 0);
    return version;
  }

  private JsonObject findPayment(String id) throws Failure {
    for (JsonElement group : seed.getAsJsonArray("payments")) {
      for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
        if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
      }
    }
    throw new Failure(404, "no_payment", "No such payout option: " + id);
  }

  /** Pays out an option: its points go, and an exchange record and a point record are added. */
  private JsonObject exchange(Call call) throws Failure {
    JsonObject payment = findPayment(call.get("payment_id"));
    int price = payment.get("coin").getAsInt();
    if (coin < price) throw new Failure(400, "point_insufficient", "Not enough points");
    addPoints(-price, 2, payment.get("title").getAsString());
    JsonObject record = new JsonObject();
    record.addProperty("change_coin", price);
    record.addProperty("money", payment.get("money").getAsFloat());
    record.add("currency_symbol", payment.get("currency_symbol"));
    record.add("config_name", payment.get("title"));
    record.addProperty("trade_id", "T" + (exchangeRecords.size() + 1));
    record.addProperty("status", 1);
    record.addProperty("created_at_timezone_sample", dateSample());
    record.addProperty("account", call.get("account"));
    exchangeRecords.add(record);
    JsonObject result = new JsonObject();
    result.addProperty("remain", coin);
    return result;
  }

  private JsonObject inviteInfo() {
    JsonObject invite = seed.getAsJsonObject("invite");
    JsonObject info = new JsonObject();
    String url = invite.get("url").getAsString() + user.get("invite_code").getAsString();
    info.addProperty("url", url);
    info.addProperty("copy_write", invite.get("copy_write").getAsString() + url);
    return info;
  }

  /** Type 0 is every invitee, 1 those who have earned points and 2 those who haven't yet. */
  private JsonArray invitees(int type) {
    JsonArray shown = new JsonArray();
    for (JsonElement record : seed.getAsJsonObject("invite").getAsJsonArray("records")) {
      boolean earned = record.getAsJsonObject().get("coin").getAsInt() > 0;
      if (type == 0 || (type == 1) == earned) shown.add(record);
    }
    return shown;
  }

  private JsonObject inviteStats(int type) {
    int reward = 0;
    for (JsonElement record : invitees(type)) reward += record.getAsJsonObject().get("reward").getAsInt();
    JsonObject stats = new JsonObject();
    stats.addProperty("count", invitees(type).size());
    stats.addProperty("coin", reward);
    stats.addProperty("usd", reward * seed.get("rate").getAsDouble());
    return stats;
  }

  private JsonObject inviteRecords(Call call) {
    return page(invitees(call.getInt("type", 0)), call.getInt("page", 1), call.getInt("per_page", 10));
  }

  private JsonObject bindCode(String code) throws Failure {
    if (!boundCode.isEmpty()) throw new Failure(400, "bind_repeat", "An invite code is bound already");
    if (code == null || code.equals(user.get("invite_code").getAsString())) {
      throw new Failure(400, "bind_self", "That is your own invite code");
    }
    for (JsonElement known : seed.getAsJsonObject("invite").getAsJsonArray("codes")) {
      if (known.getAsString().equals(code)) {
        boundCode = code;
        addPoints(seed.getAsJsonObject("invite").get("bind_coin").getAsInt(), 1, "invite code " + code);
        return new JsonObject();
      }
    }
    throw new Failure(400, "code_error", "No such invite code");
  }

  /** The SDK user's history as the server keeps it, newest last. */
  public synchronized JsonArray sdkHistory() {
    return sdkHistory.deepCopy();
  }

  /** The SDK's signature: SHA-1 of the app id, the user id and the app's secret. */
  private void checkSdkSignature(Call call) throws Failure {
    JsonObject sdk = seed.getAsJsonObject("sdk");
    if (!sdk.get("app_id").getAsString().equals(call.get("app_id"))) {
      throw new Failure(401, "unknown_app", "No such app");
    }
    if (!sha1(call.get("app_id") + call.get("user_id") + sdk.get("secret").getAsString()).equals(call.get("sig"))) {
      throw new Failure(403, "bad_signature", "The request's signature doesn't match");
    }
  }

  private JsonElement sdkRoute(Call call) throws Failure {
    JsonObject sdk = seed.getAsJsonObject("sdk");
    String currency = sdk.get("currency").getAsString();
    Matcher survey = Pattern.compile("/sdk/surveys/([^/]+)(/answers)?").matcher(call.path);
    if (survey.matches()) {
      JsonObject found = findSurvey(survey.group(1));
      if (survey.group(2) == null) {
        JsonObject open = new JsonObject();
        open.add("intro", found.get("intro"));
        open.add("questions", found.get("questions"));
        return open;
      }
      return answerSurvey(found, JsonParser.parseString(call.get("answers")).getAsJsonArray(), currency);
    }
    JsonObject answer = new JsonObject();
    switch (call.method + " " + call.path) {
      case "GET /sdk/offers":
      case "GET /sdk/non_incent":
        answer.addProperty("currency", currency);
        answer.addProperty("status", 1);
        String list = call.path.endsWith("offers") ? "offers" : "non_incent";
        answer.add("offers", JsonParser.parseString(sdk.get(list).toString().replace("{base}", baseUrl())));
        return answer;
      case "GET /sdk/user_info":
        answer.addProperty("currency", currency);
        answer.add("items", sdkHistory.deepCopy());
        return answer;
      case "GET /sdk/surveys":
        JsonObject wall = new JsonObject();
        wall.addProperty("currency_name", currency);
        JsonArray surveys = new JsonArray();
        for (JsonElement each : sdk.getAsJsonArray("surveys")) {
          JsonObject item = each.getAsJsonObject();
          if (surveysDone.contains(item.get("id").getAsString())) continue;
          JsonObject shown = item.deepCopy();
          shown.remove("intro");
          shown.remove("questions");
          surveys.add(shown);
        }
        wall.add("surveys", surveys);
        answer.add("wall", wall);
        return answer;
      case "POST /sdk/click":
        answer.addProperty("offer_id", call.get("offer_id"));
        answer.addProperty("ad_format", call.get("ad_format"));
        report(call.path, answer);
        return new JsonObject();
      case "POST /sdk/event":
        answer.addProperty("offer_id", call.get("offer_id"));
        answer.addProperty("event", call.get("event"));
        report(call.path, answer);
        JsonObject result = new JsonObject();
        result.addProperty("result", "ok");
        return result;
      case "POST /sdk/support":
        return support(call);
      default:
        throw new Failure(404, "not_found", "No such path: " + call.path);
    }
  }

  private JsonObject findSurvey(String id) throws Failure {
    for (JsonElement each : seed.getAsJsonObject("sdk").getAsJsonArray("surveys")) {
      if (each.getAsJsonObject().get("id").getAsString().equals(id)) return each.getAsJsonObject();
    }
    throw new Failure(404, "no_survey", "No such survey");
  }

  /** Takes a survey's answers once, each question answered, and credits the user. */
  private JsonObject answerSurvey(JsonObject survey, JsonArray answers, String currency) throws Failure {
    String id = survey.get("id").getAsString();
    if (surveysDone.contains(id)) throw new Failure(400, "survey_done", "This survey is answered already");
    for (JsonElement question : survey.getAsJsonArray("questions")) {
      boolean answered = false;
      for (JsonElement given : answers) {
        JsonObject answer = given.getAsJsonObject();
        answered |= answer.get("question_id").equals(question.getAsJsonObject().get("id"))
            && answer.getAsJsonArray("values").size() > 0;
      }
      if (!answered) throw new Failure(400, "unanswered", "Every question needs an answer");
    }
    surveysDone.add(id);
    report("/sdk/answers", answers);
    JsonObject entry = new JsonObject();
    entry.addProperty("offer_id", Long.parseLong(id));
    entry.add("offer_name", survey.get("title"));
    entry.add("amount", survey.get("amount"));
    entry.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
    sdkHistory.add(entry);
    JsonObject done = new JsonObject();
    done.addProperty("message", "You earned " + survey.get("amount").getAsString() + " " + currency);
    return done;
  }

  /** A missing-reward request: an email, a description and one to three images. */
  private JsonObject support(Call call) throws Failure {
    JsonArray images = new JsonArray();
    for (Map.Entry<String, String> file : call.fileNames.entrySet()) {
      if (file.getKey().startsWith("image")) images.add(file.getValue());
    }
    if (isEmpty(call.get("email")) || isEmpty(call.get("description")) || images.size() == 0 || images.size() > 3) {
      throw new Failure(400, "bad_request", "A request needs an email, a description and one to three images");
    }
    JsonObject request = new JsonObject();
    for (String name : new String[]{"email", "description", "sec_token", "offer_id"}) {
      request.addProperty(name, call.get(name));
    }
    request.add("images", images);
    report(call.path, request);
    JsonObject answer = new JsonObject();
    answer.addProperty("message", "Thanks, we will write to " + call.get("email") + " about offer " + call.get("offer_id"));
    return answer;
  }

  /** Runs the server on its own until the process is stopped, printing its base URL. */
  public static void main(String[] args) throws IOException {
    ApiServer server = new ApiServer().start();
    System.out.println(server.baseUrl());
  }
}
