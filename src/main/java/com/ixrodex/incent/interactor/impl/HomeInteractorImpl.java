/*
 * Issues the network calls for user points, the public task list, the user's task total, offers,
 * video rewards and offer uploads. Every method follows one pattern: an ApiClient observable, then
 * retryWhen with RetryWithDelay(3, 3000) built from the callback, then a CacheModelFunc map to the
 * expected model, then an immediate subscribe with a CachedSubscriber whose getCallback returns
 * that same callback. Only getUserPoint switches threads. The rest deliver on whatever thread
 * ApiClient's observable emits on. Each call returns its Subscription so the caller can
 * unsubscribe.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.HomeInteractor;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.OfferModel;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import org.json.JSONArray;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeInteractorImpl implements HomeInteractor {

    /**
     * The first observeOn makes the map run on an io thread. The second observeOn moves delivery
     * to the Android main thread, so the CachedSubscriber and the callback run there.
     * CacheModelFunc is built with true here, unlike the list calls below, which use the
     * no-argument form.
     */
    @Override
    public Subscription getUserPoint(String userId, final Callback<BaseResponseModel> callback) {
        return ApiClient.getInstance().getPoint(userId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .observeOn(Schedulers.io())
                .map(new CacheModelFunc<PointModel>(true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CachedSubscriber<PointModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    @Override
    public Subscription loadTasks(int page, int pageSize, int type, final Callback<BaseResponseModel> callback) {
        // No user id is sent for tasks; page, pageSize and type go to getTasks unchanged.
        // TaskListInteractorImpl.loadTasks builds the same chain.
        return ApiClient.getInstance().getTasks(page, pageSize, type)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<IncentTask>>())
                .subscribe(new CachedSubscriber<BaseListModel<IncentTask>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });

    }

    /**
     * Page 1 and pageSize 10 are fixed here, so at most the first ten entries come back, whatever
     * the caller shows.
     */
    @Override
    public Subscription getMineTaskTotal(String userId, int type, final Callback<BaseResponseModel> callback) {
        // The first page of the user's tasks carries their count (total) and points (coin).
        return ApiClient.getInstance().getMineTasks(userId, 1, 10)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<IncentMineTask>>())
                .subscribe(new CachedSubscriber<BaseListModel<IncentMineTask>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * refreshTime is a long passed to getOffers as is, and the reply is read as a list of
     * OfferModel.
     */
    @Override
    public Subscription getOffer(String userId, long refreshTime, final Callback<BaseResponseModel> callback) {
        return ApiClient.getInstance().getOffers(userId, refreshTime)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<OfferModel>>())
                .subscribe(new CachedSubscriber<BaseListModel<OfferModel>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * callback is not declared final, but it is never reassigned, so the anonymous subscriber can
     * still capture it.
     */
    @Override
    public Subscription rewardVideo(String userId, String videoId, Callback<BaseResponseModel> callback) {
        // videoId is passed straight to rewardVideo. The reply is mapped as a list of OfferModel, the
        // same shape getOffer uses.
        return ApiClient.getInstance().rewardVideo(userId, videoId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<OfferModel>>())
                .subscribe(new CachedSubscriber<BaseListModel<OfferModel>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * The JSONArray goes to submitOffers as the caller built it. The reply is mapped as a list of
     * OfferModel, so the callback receives the same shape that getOffer and rewardVideo produce.
     */
    @Override
    public Subscription uploadOffer(JSONArray jsonArray, final Callback<BaseResponseModel> callback) {
        return ApiClient.getInstance().submitOffers(jsonArray)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<OfferModel>>())
                .subscribe(new CachedSubscriber<BaseListModel<OfferModel>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }
}
