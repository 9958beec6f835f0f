/*
 * Declares six requests: uploading offers as a JSON array, paged task loading by type, fetching
 * offers since a refresh time, task totals by type, user points, and rewarding a watched video.
 * Each returns an RxJava Subscription and answers through a BaseResponseModel callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import org.json.JSONArray;

import rx.Subscription;

public interface HomeInteractor {

    Subscription uploadOffer(final JSONArray jsonArray, Callback<BaseResponseModel> callback);

    Subscription loadTasks(int page, int pageSize, int type, Callback<BaseResponseModel> callbackModel);

    Subscription getOffer(String uid, long refreshTime, Callback<BaseResponseModel> responseModelCallback);

    Subscription getMineTaskTotal(String uid, int type, Callback<BaseResponseModel> responseModelCallback);

    Subscription getUserPoint(String uid,Callback<BaseResponseModel> pointCallback);

    Subscription rewardVideo(String uid,String videoId,Callback<BaseResponseModel> callbackModel);
}
