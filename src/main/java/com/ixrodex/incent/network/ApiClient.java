/*
 * Builds one shared Retrofit and OkHttp stack and exposes each backend call as an RxJava
 * Observable. Every request passes through four interceptors in a fixed order. The first checks
 * connectivity and the second stamps the device header set. The third adds a SHA-1 "sign" value
 * computed over the path and the sorted parameter values. The fourth logs the response, reports
 * it, fails on non-200 codes and rewrites the body to carry a requestTag field. The signing step
 * attaches its sorted parameter map as the request tag, which the logging step prints, and callers
 * reach everything through getInstance.
 */
package com.ixrodex.incent.network;

import android.text.TextUtils;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.orhanobut.logger.Logger;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.batch.RecordBatcher;
import com.ixrodex.incent.batch.ReportItem;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.ExchangeRecordModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.InviteConfig;
import com.ixrodex.incent.model.InviteModel;
import com.ixrodex.incent.model.InviteRecordModel;
import com.ixrodex.incent.model.NetworkStatus;
import com.ixrodex.incent.model.OfferModel;
import com.ixrodex.incent.model.OnlineModel;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.model.PointExchangeResult;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.PointRecordModel;
import com.ixrodex.incent.model.QaModel;
import com.ixrodex.incent.model.SettingModel;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.model.VersionModel;
import com.ixrodex.incent.network.exception.ApiException;
import com.ixrodex.incent.network.exception.NoNetworkException;
import com.ixrodex.incent.network.service.InviteService;
import com.ixrodex.incent.network.service.PointService;
import com.ixrodex.incent.network.service.SettingService;
import com.ixrodex.incent.network.service.TaskService;
import com.ixrodex.incent.network.service.UserService;
import com.ixrodex.incent.reward.DeviceInfo;
import com.ixrodex.incent.reward.RxSchedulers;
import com.ixrodex.incent.reward.Sha1Util;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class ApiClient {
  private static final Charset UTF8 = Charset.forName("UTF-8");
  /**
   * Shared by the whole process and built once in buildHttpClient with double-checked locking,
   * which is why it is volatile.
   */
  private static volatile OkHttpClient httpClient;
  private TaskService taskService;
  private SettingService settingService;
  private UserService userService;
  private InviteService inviteService;
  private PointService pointService;
  /**
   * Device header set, built lazily by headerInterceptor and then reused for every later request
   * until it lacks app-imei.
   */
  private Headers headers;
  /**
   * Assigned only inside the synchronized getInstance.
   */
  private static volatile ApiClient instance;

  /**
   * 请求参数签名，防篡改
   */
  private final Interceptor signInterceptor = new Interceptor() {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      // POST, GET, PATCH and DELETE are each rebuilt with a sign value, with the method compared
      // case-insensitively; any other method goes on unsigned.
      if ("POST".equalsIgnoreCase(request.method())) {
        return chain.proceed(signPostRequest(request));
      } else if ("GET".equalsIgnoreCase(request.method())) {
        return chain.proceed(signGetRequest(request));
      } else if ("PATCH".equalsIgnoreCase(request.method())) {
        return chain.proceed(signPatchRequest(request));
      } else if ("DELETE".equalsIgnoreCase(request.method())) {
        return chain.proceed(signDeleteRequest(request));
      } else {
        return chain.proceed(chain.request().newBuilder().build());
      }
    }
  };

  /**
   * 请求header
   */
  private final Interceptor headerInterceptor = new Interceptor() {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      // Rebuilt whenever the stored set has no app-imei, so a value that becomes available later
      // is picked up on the next request.
      if (headers == null || TextUtils.isEmpty(headers.get("app-imei"))) {
        headers = DeviceInfo.buildCommonRequest();
      }
      // If the value is still empty after rebuilding, the request is never sent and the call fails
      // with ApiException, which RetryWithDelay does not retry.
      if (TextUtils.isEmpty(headers.get("app-imei"))) {
        throw new ApiException("PermissionException", "PermissionException");
      }
      // headers(...) replaces every header already on the request, so per-call headers do not
      // survive this step.
      return chain.proceed(chain.request().newBuilder().headers(headers).build());
    }
  };

  /**
   * 网络状态
   */
  private final Interceptor networkInterceptor = new Interceptor() {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      // Fails before any network or cache work when there is no connectivity; NoNetworkException
      // carries the URL.
      if (!RxSchedulers.isNetworkAvailable()) {
        throw new NoNetworkException(chain.request().url().toString());
      }
      return chain.proceed(chain.request());
    }
  };

  /**
   * http请求，响应日志打印
   */
  private final Interceptor loggingInterceptor = new Interceptor() {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();

      long t1 = System.currentTimeMillis();
      // request.tag() here is the SortedParamMap set by the signing step, printed through its
      // toString.
      Logger.d(String.format("Sending %s request %s on %s%n%s%s", request.method(),
          request.url(), chain.connection(), request.headers(), request.tag()));

      Response response = chain.proceed(request);

      // t2 - t1 covers the rest of the chain, including the round trip, and is also the duration
      // reported to RecordBatcher.
      long t2 = System.currentTimeMillis();
      Logger.d(String.format(Locale.getDefault(), "Received %s response for %s with status code[%d] in %dms",
          request.method(), response.request().url(), response.code(), (t2 - t1)));

      ResponseBody responseBody = response.body();
      long contentLength = responseBody.contentLength();
      BufferedSource source = responseBody.source(); // Can be big
      // Buffers the whole body in memory so it can be read here; clone() below copies the buffer,
      // which leaves the original readable by the Gson converter.
      source.request(Long.MAX_VALUE);
      Buffer buffer = source.buffer();

      Charset charset = UTF8;
      MediaType contentType = responseBody.contentType();
      if (contentType != null) {
        try {
          charset = contentType.charset(UTF8);
        } catch (UnsupportedCharsetException e) {
          // An unknown charset skips logging, reporting, the status check and tagging, and hands
          // back the response untouched.
          return response;
        }
      }

      // contentLength is -1 when the length is unknown, so only a body declared empty skips the
      // steps below.
      if (contentLength != 0) {
        String result = buffer.clone().readString(charset);
        // Responses from /log/request are left out so that uploading batched reports does not
        // itself produce new reports.
        if (!"/log/request".equalsIgnoreCase(response.request().url().encodedPath())) {
          RecordBatcher.getInstance().add(new ReportItem(request.method(), response.request().url().toString(),
              response.code(), (int) (t2 - t1), result));
        }

        // Plain text goes to Logger.i; text starting with { or [ is pretty-printed as JSON.
        if (!result.startsWith("{") && !result.startsWith("[")) {
          Logger.i(response.request().url().encodedPath() + " " + result);
        } else {
          Logger.json(result);
        }

        // Any non-200 response with a body becomes ApiException carrying the raw body; a non-200
        // response with an empty body goes on to Retrofit.
        if (response.code() != 200) {
          throw new ApiException(result);
        }

        // The method name passed is always the empty string, so the body gains "requestTag":""
        // (see injectRequestTag).
        response = injectRequestTag(response, contentType, charset, result, "");
      }
      return response;
    }
  };


  /**
   * Runs once, from getInstance, and the base URL is read only here, so later changes from
   * ApiConfig do not reach this instance.
   */
  private ApiClient() {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(ApiConfig.getBaseUrl())
        .client(buildHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build();
    taskService = retrofit.create(TaskService.class);
    settingService = retrofit.create(SettingService.class);
    userService = retrofit.create(UserService.class);
    inviteService = retrofit.create(InviteService.class);
    pointService = retrofit.create(PointService.class);
  }

  /**
   * 普通的okhttpclient, 添加了cache, header和日志拦截器
   */
  private OkHttpClient buildHttpClient() {
    // The outer check skips locking once the client exists; the Cache is created inside the lock
    // before the inner check, so a thread that loses the race leaves its Cache unused.
    if (httpClient == null) {
      synchronized (ApiClient.class) {
        File cFile = new File(IncentApp.getContext().getCacheDir(), "HttpCache");
        // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache in the app cache directory.
        Cache cache = new Cache(cFile, 100 * 1024 * 1024);
        if (httpClient == null) {
          // OkHttp applies these in the order added: the network check runs first so nothing is
          // built offline, headers are set before signing, and logging sees the signed request and
          // its tag.
          httpClient = new OkHttpClient.Builder()
              .cache(cache)
              .retryOnConnectionFailure(true)
              .connectTimeout(30, TimeUnit.SECONDS)
              .readTimeout(30, TimeUnit.SECONDS)
              .writeTimeout(30, TimeUnit.SECONDS)
              .addInterceptor(networkInterceptor)
              .addInterceptor(headerInterceptor)
              .addInterceptor(signInterceptor)
              .addInterceptor(loggingInterceptor)
              .build();
        }
      }
    }
    return httpClient;
  }

  /**
   * For a form body, values are sorted by key, trimmed and appended to the encoded path, a fixed
   * suffix is added, and the SHA-1 of that string becomes the sign field. For example, path
   * /task/7 with form b=2 and a=" 1" gives /task/712 before the suffix. Multipart bodies pass
   * untouched, because uploadTaskFile signs those itself. Any other body is replaced by a form
   * holding only the path-based sign.
   */
  private Request signPostRequest(Request request) {
    String path = request.url().encodedPath();
    FormBody.Builder builder = new FormBody.Builder();

    Request newRequest;
    if (request.body() instanceof FormBody) {
      FormBody formBody = (FormBody) request.body();
      SortedParamMap paramMap = new SortedParamMap();
      for (int i = 0; i < formBody.size(); i++) {
        String key = formBody.name(i);
        String value = formBody.value(i);
        paramMap.put(key, value);
        // FormBody.value returns the decoded value, so it is encoded again for addEncoded, while
        // the signature uses the decoded value.
        builder.addEncoded(key, URLEncoder.encode(value));
      }

      for (String key : paramMap.keySet()) {
        // A sign field already on the request is left out of the signed string.
        if (key.equals("sign")) continue;
        path += paramMap.get(key).trim();
      }

      String sign = Sha1Util.sha1(path + "test");
      builder.addEncoded("sign", sign);
      paramMap.put("sign", sign);

      // The sorted map, including the new sign, becomes the tag that loggingInterceptor prints.
      newRequest = request.newBuilder()
          .post(builder.build())
          .tag(paramMap)
          .build();
    } else if (request.body() instanceof MultipartBody) {
      newRequest = request.newBuilder()
          .build();
    } else {
      // With no form body, the signature covers the path alone and the new body carries only sign.
      SortedParamMap paramMap = new SortedParamMap();
      String sign = Sha1Util.sha1(path + "test");
      builder.addEncoded("sign", sign);
      paramMap.put("sign", sign);
      newRequest = request.newBuilder()
          .post(builder.build())
          .tag(paramMap)
          .build();
    }
    return newRequest;
  }

  /**
   * get method
   */
  private Request signGetRequest(Request request) {
    // Uses the same scheme as signPostRequest, taking query parameters as the values; the sign is
    // appended as one more query parameter and the existing query is kept.
    String path = request.url().encodedPath();
    Set<String> nameMap = request.url().queryParameterNames();

    SortedParamMap paramMap = new SortedParamMap();
    Request newRequest;

    HttpUrl url = request.url();
    HttpUrl.Builder builder = url.newBuilder();

    // Names and values are read by position from the URL, and the loop count comes from the set of
    // distinct names.
    for (int i = 0; i < nameMap.size(); i++) {
      paramMap.put(url.queryParameterName(i), url.queryParameterValue(i));
    }

    for (String key : paramMap.keySet()) {
      if (key.equals("sign")) continue;
      path += paramMap.get(key).trim();
    }

    String sign = Sha1Util.sha1(path + "test");
    builder.addQueryParameter("sign", sign);
    paramMap.put("sign", sign);

    newRequest = request.newBuilder()
        .url(builder.build())
        .tag(paramMap)
        .build();
    return newRequest;
  }

  /**
   * patch method
   */
  private Request signPatchRequest(Request request) {
    // Moves every query parameter out of the URL into a form body, signs it the same way and sends
    // the form as the PATCH body.
    String path = request.url().encodedPath();
    Set<String> nameMap = request.url().queryParameterNames();

    FormBody.Builder builder = new FormBody.Builder();
    SortedParamMap paramMap = new SortedParamMap();
    Request newRequest;

    HttpUrl url = request.url();
    HttpUrl.Builder urlBuilder = url.newBuilder();

    for (int i = 0; i < nameMap.size(); i++) {
      String key = url.queryParameterName(i);
      String value = url.queryParameterValue(i);
      paramMap.put(key, value);
      // Removing each key from the URL leaves the parameter only in the body; FormBody.add encodes
      // the value itself, unlike addEncoded in the POST path.
      urlBuilder.removeAllQueryParameters(key);
      builder.add(key, value);
    }

    for (String key : paramMap.keySet()) {
      if (key.equals("sign")) continue;
      path += paramMap.get(key).trim();
    }

    String sign = Sha1Util.sha1(path + "test");
    builder.add("sign", sign);
    paramMap.put("sign", sign);

    newRequest = request.newBuilder()
        .url(urlBuilder.build())
        .tag(paramMap)
        .patch(builder.build())
        .build();
    return newRequest;
  }

  /**
   * delete method
   */
  private Request signDeleteRequest(Request request) {
    // Works like GET: the sign joins the query string and the request is rebuilt as a DELETE with
    // no body.
    String path = request.url().encodedPath();
    Set<String> nameMap = request.url().queryParameterNames();

    SortedParamMap paramMap = new SortedParamMap();
    Request newRequest;

    HttpUrl url = request.url();
    HttpUrl.Builder builder = url.newBuilder();

    for (int i = 0; i < nameMap.size(); i++) {
      paramMap.put(url.queryParameterName(i), url.queryParameterValue(i));
    }

    for (String key : paramMap.keySet()) {
      if (key.equals("sign")) continue;
      path += paramMap.get(key).trim();
    }

    String sign = Sha1Util.sha1(path + "test");
    builder.addQueryParameter("sign", sign);
    paramMap.put("sign", sign);

    newRequest = request.newBuilder()
        .url(builder.build())
        .tag(paramMap)
        .delete()
        .build();
    return newRequest;
  }


  // 请求添加标签
  private Response injectRequestTag(Response response, MediaType contentType, Charset charset, String result, String methodName) {
    // An object gains the field, so {"a":1} becomes {"a":1,"requestTag":""}. An array is wrapped,
    // so [1,2] becomes {"requestTag":"","retrofitResponseArray":[1,2]}. Text that does not parse
    // as an object is replaced by an object holding only requestTag, and an array that fails to
    // parse is left as it was.
    if (methodName != null) {
      Buffer newBuffer = new Buffer();
      if (!result.startsWith("[")) {
        JSONObject dataObj = null;
        try {
          dataObj = new JSONObject(result);
        } catch (JSONException e) {
          dataObj = new JSONObject();
        }
        try {
          dataObj.put("requestTag", methodName);
          result = dataObj.toString();
        } catch (JSONException e) {

        }
      } else {
        try {
          JSONArray array = new JSONArray(result);
          JSONObject dataObj = new JSONObject();
          dataObj.put("requestTag", methodName);
          dataObj.put("retrofitResponseArray", array);
          result = dataObj.toString();
        } catch (JSONException e) {

        }
      }
      newBuffer.writeString(result, charset);
      // The length is taken from the rewritten buffer because adding requestTag changes the size.
      ResponseBody newBody = ResponseBody.create(contentType, newBuffer.size(), newBuffer);
      response = response.newBuilder().body(newBody).build();
    }
    return response;
  }

  /**
   * Parameters are ordered by String.compareTo, which is case-sensitive, so "Zeta" sorts before
   * "alpha". The signed string follows this order, and toString prints one "key: value" line per
   * entry for the logging tag.
   */
  private class SortedParamMap extends TreeMap<String, String> {

    public SortedParamMap() {
      super(new Comparator() {
        @Override
        public int compare(Object object, Object object2) {
          return compareKeys((String) object, (String) object2);
        }
        public int compareKeys(String key1, String key2) {
          return key1.compareTo(key2);
        }
      });
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("\n\n");
      for (String key : keySet()) {
        builder.append(key).append(": ").append(get(key)).append("\n");
      }
      return builder.toString();
    }
  }

  /**
   * Lazy singleton; the first call builds Retrofit and all five services.
   */
  public static synchronized ApiClient getInstance() {
    if (instance == null) {
      instance = new ApiClient();
    }
    return instance;
  }

  /**
   * Each public call below only delegates to its Retrofit service and applies
   * RxSchedulers.applySchedulers(); no request is made until something subscribes.
   */
  public Observable<BaseListModel<IncentTask>> getTasks(int page, int count, int taskType) {
    return taskService.getTasks(page, count, taskType).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<OfferModel>> getOffers(String uid, long time) {
    return taskService.getOffers(uid, time).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<OfferModel>> rewardVideo(String uid, String videoId) {
    return taskService.rewardVideo(uid, videoId).compose(RxSchedulers.applySchedulers());
  }

  /**
   * The array is sent as its JSON text.
   */
  public Observable<BaseListModel<OfferModel>> submitOffers(JSONArray array) {
    return taskService.submitOffers(array.toString()).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<IncentMineTask>> getMineTasks(String uid, int page, int limit) {
    return taskService.getMineTasks(uid, page, limit).compose(RxSchedulers.applySchedulers());
  }

  public Observable<IncentMineTask> acceptTask(String uid, String taskId, String stepId) {
    return taskService.acceptTask(uid, taskId, stepId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> giveUpTask(String uid, String taskId, String stepId) {
    return taskService.giveUpTask(uid, taskId, stepId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<IncentMineTask> getTaskDetail(String uid, String taskId) {
    return taskService.getTaskDetail(uid, taskId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<NetworkStatus> getNetworkStatus(String uid, String taskId) {
    return taskService.getNetworkStatus(uid, taskId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> completeStep(String uid, String taskId, String stepId, String content, String image, String extra) {
    return taskService.completeStep(uid, taskId, stepId, content, image, extra).compose(RxSchedulers.applySchedulers());
  }

  public Observable<TaskStepDetail> rewardStep(String uid, String taskId, String stepId) {
    return taskService.rewardStep(uid, taskId, stepId).compose(RxSchedulers.applySchedulers());
  }

  /**
   * Multipart bodies skip the form signing in signInterceptor, so the sign is built here with the
   * same scheme. It takes the path /task/{uid}/{taskId}/upload, then stepId as the only value,
   * then the fixed suffix. stepId and sign travel as text/plain parts next to the file part.
   */
  public Observable<TaskStepDetail> uploadTaskFile(String uid, String taskId, String stepId, File file) {
    RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), stepId);
    String path = String.format("/task/%s/%s/upload", uid, taskId);
    String sign = Sha1Util.sha1(path + stepId + "test");
    RequestBody signBody = RequestBody.create(MediaType.parse("text/plain"), sign);
    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
    return taskService.uploadTaskFile(uid, taskId, requestBody, body, signBody).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> submitLocale(String locale) {
    return settingService.submitLocale(locale).compose(RxSchedulers.applySchedulers());
  }

  public Observable<SettingModel> getInstallSettings() {
    return settingService.getInstallSettings().compose(RxSchedulers.applySchedulers());
  }

  public Observable<SettingModel> reportClick(String uid, String stepId) {
    return settingService.reportClick(uid, stepId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<SettingModel> getOpenSettings() {
    return settingService.getOpenSettings().compose(RxSchedulers.applySchedulers());
  }

  public Observable<OnlineModel> getOnlineStatus(String versionName) {
    return settingService.getOnlineStatus(versionName).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> reportOnline(JSONArray array) {
    return settingService.reportOnline(array).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> reportActions(JSONArray array) {
    return settingService.reportActions(array).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> reportApps(String pkgNames, String pkgIcons, String recentPackages) {
    return settingService.reportApps(pkgNames, pkgIcons, recentPackages).compose(RxSchedulers.applySchedulers());
  }

  public Observable<UserInfo> getUserInfo(String uid) {
    return userService.getUserInfo(uid).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> submitUserInfo(String uid, String nickname, String email, int gender, String countryCode) {
    return userService.submitUserInfo(uid, nickname, email, gender, countryCode).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> submitFeedback(String uid, String email, String title, String content) {
    return userService.submitFeedback(uid, email, title, content).compose(RxSchedulers.applySchedulers());
  }

  public Observable<VersionModel> getVersion(String versionCode) {
    return userService.getVersion(versionCode).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<QaModel>> getQaList(int page, int size) {
    return userService.getQaList(page, size).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteModel> getInviteInfo(String uid) {
    return inviteService.getInviteInfo(uid).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteConfig> getInviteConfig(String uid, int type) {
    return inviteService.getInviteConfig(uid, type).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteModel> getInviteCount(String uid, int type) {
    return inviteService.getInviteCount(uid, type).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteModel> getInviteRules(int type) {
    return inviteService.getInviteRules(type).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<InviteRecordModel>> getInviteRecords(String uid, int type, int page, int pageSize) {
    return inviteService.getInviteRecords(uid, type, page, pageSize).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteModel> getBindCode(String uid) {
    return inviteService.getBindCode(uid).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> bindInviteCode(String uid, String code) {
    return inviteService.bindInviteCode(uid, code).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel<String>> getInviteMessage(String uid) {
    return inviteService.getInviteMessage(uid).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel<BaseListModel<PaymentModel>>> getPaymentList() {
    return pointService.getPaymentList().compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<PointRecordModel>> getPointRecords(String uid, int page, int size) {
    return pointService.getPointRecords(uid, page, size).compose(RxSchedulers.applySchedulers());
  }

  public Observable<PointModel> getPoint(String uid) {
    return pointService.getPoint(uid).compose(RxSchedulers.applySchedulers());
  }

  public Observable<PointExchangeResult> exchangePoints(String uid, String paymentId, String type, String account, String firstName, String middleName, String lastName) {
    return pointService.exchangePoints(uid, paymentId, type, account, firstName, middleName, lastName).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<ExchangeRecordModel>> getExchangeRecords(String uid, int page, int size) {
    return pointService.getExchangeRecords(uid, page, size).compose(RxSchedulers.applySchedulers());
  }

  public Observable<PointModel> getPointBalance(String uid) {
    return pointService.getPointBalance(uid).compose(RxSchedulers.applySchedulers());
  }
}
