/*
 * Fetches and submits user profile data and reads point totals. The three initUserInfo overloads
 * funnel into one chain, filling in a try count of 3 and a cache flag of true when the caller does
 * not give them. initUserInfo and getUserPoint run CacheModelFunc(true) on an io thread and
 * deliver on the main thread. commitUserInfo and getUserAllPoint stay on ApiClient's thread. Every
 * chain is retried through a RetryWithDelay built from the callback and subscribed with a
 * CachedSubscriber that returns that callback.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.UserInfoInteractor;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoInteractorImpl implements UserInfoInteractor {

    /**
     * For example, initUserInfo(id, cb) becomes initUserInfo(id, 3, true, cb), so the chain uses
     * RetryWithDelay(3, 3000) and new CachedSubscriber(true).
     */
    @Override
    public Subscription initUserInfo(String userId, final Callback<BaseResponseModel> callback) {
        return initUserInfo(userId, 3, callback);
    }

    // Variant with a caller-chosen retry count
    public Subscription initUserInfo(String userId,final int tryCount,final Callback<BaseResponseModel> callback) {
        return initUserInfo(userId, tryCount, true, callback);
    }

    /**
     * tryCount replaces the fixed 3 in RetryWithDelay, and isCacheData goes to the
     * CachedSubscriber constructor. This is the only chain in these interactors that passes an
     * argument there.
     */
    public Subscription initUserInfo(String userId,final int tryCount, boolean isCacheData,final Callback<BaseResponseModel> callback) {
        return ApiClient.getInstance().getUserInfo(userId)
                .retryWhen(new RetryWithDelay(tryCount, 3000)
                        .buildRetryObservable(callback))
                .observeOn(Schedulers.io())
                .map(new CacheModelFunc<UserInfo>(true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CachedSubscriber<UserInfo>(isCacheData) {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    @Override
    public Subscription commitUserInfo(String userId, String nickname, String email, int gender, String countryCode, final Callback<BaseResponseModel> callback) {
        // gender is an int while the others are Strings; all five values go to submitUserInfo unchanged.
        return ApiClient.getInstance().submitUserInfo(userId, nickname, email, gender, countryCode)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseResponseModel>())
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * getPointBalance's reply is kept as a plain BaseResponseModel with CacheModelFunc(true).
     * Unlike getUserPoint, it has no observeOn, so no thread switch happens.
     */
    @Override
    public Subscription getUserAllPoint(String userId, final Callback<BaseResponseModel> callback) {
        return ApiClient.getInstance().getPointBalance(userId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseResponseModel>(true))
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * This chain matches HomeInteractorImpl.getUserPoint step for step.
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

}
