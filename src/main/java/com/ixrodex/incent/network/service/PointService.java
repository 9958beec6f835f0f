/*
 * Declares the points endpoints as a Retrofit interface whose calls return RxJava Observables that
 * make the request when subscribed. The point records and the exchange records are paged with page
 * and per_page, and the exchange itself is a form POST.
 */
package com.ixrodex.incent.network.service;

import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.ExchangeRecordModel;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.model.PointExchangeResult;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.PointRecordModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Points: the balance, the payout options, exchanges and the records of both.
 */
public interface PointService {
  /**
   * This is the only call here without a uid. Its list is nested inside a BaseResponseModel rather
   * than returned as a bare BaseListModel.
   */
  @GET("payment/list")
  Observable<BaseResponseModel<BaseListModel<PaymentModel>>> getPaymentList();

  @GET("point/records")
  Observable<BaseListModel<PointRecordModel>> getPointRecords(@Query("uid") String uid, @Query("page") int page, @Query("per_page") int size);

  @GET("point")
  Observable<PointModel> getPoint(@Query("uid") String uid);

  /**
   * Sends the chosen payment option with the account and the holder's names as form fields.
   * Retrofit leaves out a field whose value is null, so an absent middle name is not sent at all.
   */
  @FormUrlEncoded
  @POST("point/exchange")
  Observable<PointExchangeResult> exchangePoints(@Field("uid") String uid, @Field("payment_id") String paymentId, @Field("type") String type,
                                                 @Field("account") String account, @Field("first_name") String firstName,
                                                 @Field("middle_name") String middleName, @Field("last_name") String lastName);

  @GET("exchange/records")
  Observable<BaseListModel<ExchangeRecordModel>> getExchangeRecords(@Query("uid") String uid, @Query("page") int page, @Query("per_page") int size);

  @GET("point/balance")
  Observable<PointModel> getPointBalance(@Query("uid") String uid);
}
