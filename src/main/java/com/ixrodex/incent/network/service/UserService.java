/*
 * Declares the user endpoints as a Retrofit interface returning RxJava Observables. Profile and
 * version reads use query parameters, and feedback is a form POST.
 */
package com.ixrodex.incent.network.service;

import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.QaModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.model.VersionModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The user's profile, feedback, the version check and the Q&A.
 */
public interface UserService {
  @GET("user/info")
  Observable<UserInfo> getUserInfo(@Query("uid") String uid);

  /**
   * The profile update is a PATCH with every field in the query string rather than in a body.
   * gender is an int, and a null String value is left out of the URL by Retrofit.
   */
  @PATCH("user/info")
  Observable<BaseResponseModel> submitUserInfo(@Query("uid") String uid, @Query("nickname") String nickname, @Query("email") String email,
                                               @Query("gender") int gender, @Query("country_code") String countryCode);

  @FormUrlEncoded
  @POST("user/feedback")
  Observable<BaseResponseModel> submitFeedback(@Field("uid") String uid, @Field("email") String email, @Field("title") String title,
                                               @Field("content") String content);

  @GET("version")
  Observable<VersionModel> getVersion(@Query("version_code") String versionCode);

  /**
   * Paged like the other lists, and the only read here that needs no uid.
   */
  @GET("qa/list")
  Observable<BaseListModel<QaModel>> getQaList(@Query("page") int page, @Query("per_page") int size);
}
