/*
 * Declares the settings and reporting endpoints as a Retrofit interface returning RxJava
 * Observables. The reports post their batches as form fields, while reportClick uses PATCH with
 * its parameters in the query string.
 */
package com.ixrodex.incent.network.service;

import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.OnlineModel;
import com.ixrodex.incent.model.SettingModel;

import org.json.JSONArray;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The app's settings, online reports, action reports and the installed apps.
 */
public interface SettingService {
  @FormUrlEncoded
  @POST("setting/locale")
  Observable<BaseResponseModel> submitLocale(@Field("locale") String locale);

  @GET("setting/install")
  Observable<SettingModel> getInstallSettings();

  /**
   * PATCH with no body: uid and step_id travel in the query string.
   */
  @PATCH("task/click")
  Observable<SettingModel> reportClick(@Query("uid") String uid, @Query("step_id") String stepId);

  @GET("setting/open")
  Observable<SettingModel> getOpenSettings();

  @GET("online/status")
  Observable<OnlineModel> getOnlineStatus(@Query("version_name") String versionName);

  /**
   * The batch is a JSONArray that Retrofit turns into text. The server gets a single contents
   * field holding the whole array, and reportActions sends its batch the same way.
   */
  @FormUrlEncoded
  @POST("online/report")
  Observable<BaseResponseModel> reportOnline(@Field("contents") JSONArray contents);

  @FormUrlEncoded
  @POST("log/action")
  Observable<BaseResponseModel> reportActions(@Field("contents") JSONArray contents);

  /**
   * All three lists arrive as ready-made strings, so the format in which they are joined is
   * decided by the caller, not here.
   */
  @FormUrlEncoded
  @POST("apps/report")
  Observable<BaseResponseModel> reportApps(@Field("packages") String pkgNames, @Field("icons") String pkgIcons,
                                                   @Field("recent") String recentPackages);
}
