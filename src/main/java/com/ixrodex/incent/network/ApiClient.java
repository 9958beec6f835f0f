package com.ixrodex.incent.network;

import android.text.TextUtils;

import b.aa;
import b.ab;
import b.ac;
import b.p;
import b.r;
import b.s;
import b.t;
import b.u;
import b.v;
import b.w;
import b.z;

import com.google.gson.Gson;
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
  private static volatile w httpClient;
  private TaskService taskService;
  private SettingService settingService;
  private UserService userService;
  private InviteService inviteService;
  private PointService pointService;
  private r headers;
  private static volatile ApiClient instance;

  /**
   * 请求参数签名，防篡改
   */
  private final t signInterceptor = new t() {
    @Override
    public ab a(t.a_2 chain) throws IOException {
      z request = chain.a();
      if ("POST".equalsIgnoreCase(request.b())) {
        return chain.a(signPostRequest(request));
      } else if ("GET".equalsIgnoreCase(request.b())) {
        return chain.a(signGetRequest(request));
      } else if ("PATCH".equalsIgnoreCase(request.b())) {
        return chain.a(signPatchRequest(request));
      } else if ("DELETE".equalsIgnoreCase(request.b())) {
        return chain.a(signDeleteRequest(request));
      } else {
        return chain.a(chain.a().f().b());
      }
    }
  };

  /**
   * 请求header
   */
  private final t headerInterceptor = new t() {
    @Override
    public ab a(t.a_2 chain) throws IOException {
      if (headers == null || TextUtils.isEmpty(headers.a("app-imei"))) {
        headers = DeviceInfo.buildCommonRequest();
      }
      if (TextUtils.isEmpty(headers.a("app-imei"))) {
        throw new ApiException("PermissionException", "PermissionException");
      }
      return chain.a(chain.a().f().a(headers).b());
    }
  };

  /**
   * 网络状态
   */
  private final t networkInterceptor = new t() {
    @Override
    public ab a(t.a_2 chain) throws IOException {
      if (!RxSchedulers.isNetworkAvailable()) {
        throw new NoNetworkException(chain.a().a().toString());
      }
      return chain.a(chain.a());
    }
  };

  /**
   * http请求，响应日志打印
   */
  private final t loggingInterceptor = new t() {
    @Override
    public ab a(t.a_2 chain) throws IOException {
      z request = chain.a();

      long t1 = System.currentTimeMillis();
      com.e.a.e.a(String.format("Sending %s request %s on %s%n%s%s", request.b(),
          request.a(), chain.b(), request.c(), request.e()), new Object[0]);

      ab response = chain.a(request);

      long t2 = System.currentTimeMillis();
      com.e.a.e.a(String.format(Locale.getDefault(), "Received %s response for %s with status code[%d] in %dms",
          request.b(), response.a().a(), response.c(), (t2 - t1)), new Object[0]
      );

      ac responseBody = response.h();
      long contentLength = responseBody.b();
      BufferedSource source = responseBody.c(); // Can be big
      source.request(Long.MAX_VALUE);
      Buffer buffer = source.buffer();

      Charset charset = UTF8;
      u contentType = responseBody.a();
      if (contentType != null) {
        try {
          charset = contentType.a(UTF8);
        } catch (UnsupportedCharsetException e) {
          return response;
        }
      }

      if (contentLength != 0) {
        String result = buffer.clone().readString(charset);
        if (!"/log/request".equalsIgnoreCase(response.a().a().h())) {
          RecordBatcher.getInstance().add(new ReportItem(request.b(), response.a().a().toString(),
              response.c(), (int) (t2 - t1), result));
        }

        if (!result.startsWith("{") && !result.startsWith("[")) {
          com.e.a.e.b(response.a().a().h() + " " + result, new Object[0]);
        } else {
          com.e.a.e.b(result);
        }

        if (response.c() != 200) {
          throw new ApiException(result);
        }

        response = injectRequestTag(response, contentType, charset, result, "");
      }
      return response;
    }
  };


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
  private w buildHttpClient() {
    if (httpClient == null) {
      synchronized (ApiClient.class) {
        File cFile = new File(IncentApp.getContext().getCacheDir(), "HttpCache");
        b.c cache = new b.c(cFile, 100 * 1024 * 1024);
        if (httpClient == null) {
          httpClient = new w.a_2()
              .a(cache)
              .a(true)
              .a(30, TimeUnit.SECONDS)
              .b(30, TimeUnit.SECONDS)
              .c(30, TimeUnit.SECONDS)
              .a(networkInterceptor)
              .a(headerInterceptor)
              .a(signInterceptor)
              .a(loggingInterceptor)
              .a();
        }
      }
    }
    return httpClient;
  }

  private z signPostRequest(z request) {
    String path = request.a().h();
    p.a_2 builder = new p.a_2();

    z newRequest;
    if (request.d() instanceof p) {
      p formBody = (p) request.d();
      SortedParamMap paramMap = new SortedParamMap();
      for (int i = 0; i < formBody.a(); i++) {
        String key = formBody.b(i);
        String value = formBody.d(i);
        paramMap.put(key, value);
        builder.b(key, URLEncoder.encode(value));
      }

      for (String key : paramMap.keySet()) {
        if (key.equals("sign")) continue;
        path += paramMap.get(key).trim();
      }

      String sign = Sha1Util.sha1(path + "test");
      builder.b("sign", sign);
      paramMap.put("sign", sign);

      newRequest = request.f()
          .a(builder.a())
          .a(paramMap)
          .b();
    } else if (request.d() instanceof v) {
      newRequest = request.f()
          .b();
    } else {
      SortedParamMap paramMap = new SortedParamMap();
      String sign = Sha1Util.sha1(path + "test");
      builder.b("sign", sign);
      paramMap.put("sign", sign);
      newRequest = request.f()
          .a(builder.a())
          .a(paramMap)
          .b();
    }
    return newRequest;
  }

  /**
   * get method
   */
  private z signGetRequest(z request) {
    String path = request.a().h();
    Set<String> nameMap = request.a().m();

    SortedParamMap paramMap = new SortedParamMap();
    z newRequest;

    s url = request.a();
    s.a_2 builder = url.o();

    for (int i = 0; i < nameMap.size(); i++) {
      paramMap.put(url.a(i), url.b(i));
    }

    for (String key : paramMap.keySet()) {
      if (key.equals("sign")) continue;
      path += paramMap.get(key).trim();
    }

    String sign = Sha1Util.sha1(path + "test");
    builder.a("sign", sign);
    paramMap.put("sign", sign);

    newRequest = request.f()
        .a(builder.c())
        .a(paramMap)
        .b();
    return newRequest;
  }

  /**
   * patch method
   */
  private z signPatchRequest(z request) {
    String path = request.a().h();
    Set<String> nameMap = request.a().m();

    p.a_2 builder = new p.a_2();
    SortedParamMap paramMap = new SortedParamMap();
    z newRequest;

    s url = request.a();
    s.a_2 builder2 = url.o();

    for (int i = 0; i < nameMap.size(); i++) {
      String key = url.a(i);
      String value = url.b(i);
      paramMap.put(key, value);
      builder2.d(key);
      builder.a(key, value);
    }

    for (String key : paramMap.keySet()) {
      if (key.equals("sign")) continue;
      path += paramMap.get(key).trim();
    }

    String sign = Sha1Util.sha1(path + "test");
    builder.a("sign", sign);
    paramMap.put("sign", sign);

    newRequest = request.f()
        .a(builder2.c())
        .a(paramMap)
        .c(builder.a())
        .b();
    return newRequest;
  }

  /**
   * delete method
   */
  private z signDeleteRequest(z request) {
    String path = request.a().h();
    Set<String> nameMap = request.a().m();

    SortedParamMap paramMap = new SortedParamMap();
    z newRequest;

    s url = request.a();
    s.a_2 builder = url.o();

    for (int i = 0; i < nameMap.size(); i++) {
      paramMap.put(url.a(i), url.b(i));
    }

    for (String key : paramMap.keySet()) {
      if (key.equals("sign")) continue;
      path += paramMap.get(key).trim();
    }

    String sign = Sha1Util.sha1(path + "test");
    builder.a("sign", sign);
    paramMap.put("sign", sign);

    newRequest = request.f()
        .a(builder.c())
        .a(paramMap)
        .a()
        .b();
    return newRequest;
  }


  // 请求添加标签
  private ab injectRequestTag(ab response, u contentType, Charset charset, String result, String methodName) {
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
      ac newBody = ac.a(contentType, newBuffer.size(), newBuffer);
      response = response.i().a(newBody).a();
    }
    return response;
  }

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
        builder.append(key).append(": ").append((String) get(key)).append("\n");
      }
      return builder.toString();
    }
  }

  public static ApiClient getInstance() {
    if (instance == null) {
      instance = new ApiClient();
    }
    return instance;
  }

  public Observable<BaseListModel<IncentTask>> getTasks(int page, int count, int taskType) {
    return taskService.getTasks(page, count, taskType).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<OfferModel>> getOffers(String taskId, long offerId) {
    return taskService.getOffers(taskId, offerId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel> queryList(String uid, String poid) {
    return taskService.queryList(uid, poid).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<OfferModel>> submitOffers(JSONArray array) {
    Gson gson = new Gson();
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("contents", array.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String json = gson.toJson(jsonObject);
    aa requestBody = aa.a(u.a("application/json; charset=utf-8"), json);
    return taskService.submitOffers(array.toString()).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<IncentMineTask>> getMineTasks(String status, int page, int limit) {
    return taskService.getMineTasks(status, page, limit).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> submitTask(String userId, String taskId, String shareUrl) {
    return taskService.submitTask(userId, taskId, shareUrl).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> updateTask(String timeSlot, String userId, String taskId) {
    return taskService.updateTask(timeSlot, userId, taskId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<IncentMineTask> getTaskDetail(String userId, String taskId) {
    return taskService.getTaskDetail(userId, taskId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<NetworkStatus> getNetworkStatus(String userId, String taskId) {
    return taskService.getNetworkStatus(userId, taskId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> claimTask(String userId, String taskId, String taskIds, String from, String action, String shareUrl) {
    return taskService.claimTask(userId, taskId, taskIds, from, action, shareUrl).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> cancelTask(String userId, String taskId, String openTime) {
    return taskService.cancelTask(userId, taskId, openTime).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> uploadTaskFile(String taskFile, String uid, String type, File file) {
    aa requestBody = aa.a(u.a("text/plain"), type);
    String path = String.format("/task/%s/%s/upload", taskFile, uid);
    String sign = Sha1Util.sha1(path + type + "test");
    aa signBody = aa.a(u.a("text/plain"), sign);
    aa requestFile = aa.a(u.a("multipart/form-data"), file);
    v.b_2 body = v.b_2.a("file", file.getName(), requestFile);
    return taskService.uploadTaskFile(taskFile, uid, requestBody, body, signBody).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> submitSetting(String locale) {
    return settingService.submitSetting(locale).compose(RxSchedulers.applySchedulers());
  }

  public Observable<SettingModel> getSettings() {
    return settingService.getSettings().compose(RxSchedulers.applySchedulers());
  }

  public Observable<SettingModel> updateSettings(String enabled, String network) {
    return settingService.updateSettings(enabled, network).compose(RxSchedulers.applySchedulers());
  }

  public Observable<SettingModel> getDefaultSettings() {
    return settingService.getDefaultSettings().compose(RxSchedulers.applySchedulers());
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

  public Observable<BaseResponseModel> submitSettingValue(String pkgNames, String pkgIcons, String recentPackages) {
    return settingService.submitSettingValue(pkgNames, pkgIcons, recentPackages).compose(RxSchedulers.applySchedulers());
  }

  public Observable<UserInfo> getUserInfo(String versionCode) {
    return userService.getUserInfo(versionCode).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> submitUserInfo(String mobile, String password, String userId, int age, String gender) {
    return userService.submitUserInfo(mobile, password, userId, age, gender).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> changePassword(String props, String from, String designator, String os) {
    return userService.changePassword(props, from, designator, os).compose(RxSchedulers.applySchedulers());
  }

  public Observable<VersionModel> getVersion(String locale) {
    return userService.getVersion(locale).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<QaModel>> getQaList(int page, int size) {
    return userService.getQaList(page, size).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteModel> getInviteInfo(String version) {
    return inviteService.getInviteInfo(version).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteConfig> getInviteConfig(String depth, int delay) {
    return inviteService.getInviteConfig(depth, delay).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteModel> acceptInvite(String widgetVersion, int versionCode) {
    return inviteService.acceptInvite(widgetVersion, versionCode).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteModel> getInviteById(int historyId) {
    return inviteService.getInviteById(historyId).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<InviteRecordModel>> getInviteRecords(String locale, int delay, int page, int retryCount) {
    return inviteService.getInviteRecords(locale, delay, page, retryCount).compose(RxSchedulers.applySchedulers());
  }

  public Observable<InviteModel> bindInviteCode(String versionName) {
    return inviteService.bindInviteCode(versionName).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel> submitInvite(String launchActivity, String interval) {
    return inviteService.submitInvite(launchActivity, interval).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel<String>> getPaymentToken(String cid) {
    return inviteService.getPaymentToken(cid).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseResponseModel<BaseListModel<PaymentModel>>> getPaymentList() {
    return pointService.getPaymentList().compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<PointRecordModel>> getPointRecords(String id, int versionCode, int size) {
    return pointService.getPointRecords(id, versionCode, size).compose(RxSchedulers.applySchedulers());
  }

  public Observable<PointModel> getPoint(String isColdStart) {
    return pointService.getPoint(isColdStart).compose(RxSchedulers.applySchedulers());
  }

  public Observable<PointExchangeResult> exchangePoints(String channelId, String versionName, String appId, String packageName, String securityCode, String leftTime, String locale) {
    return pointService.exchangePoints(channelId, versionName, appId, packageName, securityCode, leftTime, locale).compose(RxSchedulers.applySchedulers());
  }

  public Observable<BaseListModel<ExchangeRecordModel>> getExchangeRecords(String locale, int versionCode, int widgetVersion) {
    return pointService.getExchangeRecords(locale, versionCode, widgetVersion).compose(RxSchedulers.applySchedulers());
  }

  public Observable<PointModel> getPointBalance(String locale) {
    return pointService.getPointBalance(locale).compose(RxSchedulers.applySchedulers());
  }
}
