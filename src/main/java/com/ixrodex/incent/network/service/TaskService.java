/*
 * Declares the task and offer endpoints as a Retrofit interface returning RxJava Observables. The
 * calls that accept, give up, complete or reward a step all name the same three values: uid,
 * task_id and step_id. Lists are paged with page and per_page, and the offer calls return offer
 * lists.
 */
package com.ixrodex.incent.network.service;

import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.NetworkStatus;
import com.ixrodex.incent.model.OfferModel;
import com.ixrodex.incent.model.TaskStepDetail;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PATCH;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Tasks, the user's tasks and their steps, and offers.
 */
public interface TaskService {
  @GET("task/list")
  Observable<BaseListModel<IncentTask>> getTasks(@Query("page") int page, @Query("per_page") int count, @Query("type") int taskType);

  @GET("offer/list")
  Observable<BaseListModel<OfferModel>> getOffers(@Query("uid") String uid, @Query("time") long time);

  @FormUrlEncoded
  @POST("video/reward")
  Observable<BaseListModel<OfferModel>> rewardVideo(@Field("uid") String uid, @Field("video_id") String videoId);

  /**
   * The offers go up as one contents string. Like rewardVideo, the reply is parsed as a list of
   * offers, the same shape getOffers returns.
   */
  @FormUrlEncoded
  @POST("offer/upload")
  Observable<BaseListModel<OfferModel>> submitOffers(@Field("contents") String contents);

  @GET("task/mine")
  Observable<BaseListModel<IncentMineTask>> getMineTasks(@Query("uid") String uid, @Query("page") int page, @Query("per_page") int limit);

  @FormUrlEncoded
  @POST("task/accept")
  Observable<IncentMineTask> acceptTask(@Field("uid") String uid, @Field("task_id") String taskId, @Field("step_id") String stepId);

  /**
   * Shares the task/accept path with acceptTask. POST with form fields accepts a step, and this
   * DELETE undoes it with the same ids sent as query parameters.
   */
  @DELETE("task/accept")
  Observable<BaseResponseModel> giveUpTask(@Query("uid") String uid, @Query("task_id") String taskId, @Query("step_id") String stepId);

  @GET("task/detail")
  Observable<IncentMineTask> getTaskDetail(@Query("uid") String uid, @Query("task_id") String taskId);

  @GET("task/network")
  Observable<NetworkStatus> getNetworkStatus(@Query("uid") String uid, @Query("task_id") String taskId);

  /**
   * Retrofit leaves null fields out of the form. A step completed with no content, image or extra
   * sends only the three ids.
   */
  @FormUrlEncoded
  @POST("task/complete")
  Observable<BaseResponseModel> completeStep(@Field("uid") String uid, @Field("task_id") String taskId, @Field("step_id") String stepId,
                                          @Field("content") String content, @Field("image") String image, @Field("extra") String extra);

  @FormUrlEncoded
  @POST("task/reward")
  Observable<TaskStepDetail> rewardStep(@Field("uid") String uid, @Field("task_id") String taskId, @Field("step_id") String stepId);

  /**
   * A multipart upload. uid and taskId are placed into the path, the stepId body is sent as the
   * part named type, and it goes alongside the file part and the sign part.
   */
  @Multipart
  @POST("task/{uid}/{taskId}/upload")
  Observable<TaskStepDetail> uploadTaskFile(@Path("uid") String uid, @Path("taskId") String taskId, @Part("type") RequestBody stepId,
                                               @Part MultipartBody.Part file, @Part("sign") RequestBody sign);
}
