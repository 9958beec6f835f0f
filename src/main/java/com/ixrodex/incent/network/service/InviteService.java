/*
 * Declares the invite endpoints as a Retrofit interface, relative to the client's base URL. Each
 * method returns an RxJava Observable that makes the request when it is subscribed. Reads send
 * their parameters in the query string, while binding a code posts a form.
 */
package com.ixrodex.incent.network.service;

import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.InviteConfig;
import com.ixrodex.incent.model.InviteModel;
import com.ixrodex.incent.model.InviteRecordModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The user's invite link, code, rules, records and stats, and the invite activity's config.
 */
public interface InviteService {
  @GET("invite/info")
  Observable<InviteModel> getInviteInfo(@Query("uid") String uid);

  @GET("invite/config")
  Observable<InviteConfig> getInviteConfig(@Query("uid") String uid, @Query("type") int type);

  @GET("invite/count")
  Observable<InviteModel> getInviteCount(@Query("uid") String uid, @Query("type") int type);

  @GET("invite/rules")
  Observable<InviteModel> getInviteRules(@Query("type") int type);

  /** The records of one type, a page at a time, in the order InviteRecordPresenter sends them. */
  @GET("invite/records")
  Observable<BaseListModel<InviteRecordModel>> getInviteRecords(@Query("uid") String uid, @Query("type") int type,
                                                                @Query("page") int page, @Query("per_page") int pageSize);

  /**
   * GET and POST share the invite/bind path. This GET reads the user's bind code.
   */
  @GET("invite/bind")
  Observable<InviteModel> getBindCode(@Query("uid") String uid);

  /**
   * The POST form-encodes uid and code to bind an invite code.
   */
  @FormUrlEncoded
  @POST("invite/bind")
  Observable<BaseResponseModel> bindInviteCode(@Field("uid") String uid, @Field("code") String code);

  /**
   * The message comes wrapped in a BaseResponseModel with a String payload, unlike the other calls
   * here, which map straight to a model or a list.
   */
  @GET("invite/message")
  Observable<BaseResponseModel<String>> getInviteMessage(@Query("uid") String uid);
}
