/*
 * Runs the invite-related requests: invite code, invite config, invite count, rules, bind code,
 * code binding and invite message. Each method builds the same chain: an ApiClient call, retryWhen
 * with RetryWithDelay(3, 3000) built from the callback, CacheModelFunc constructed with true, and
 * a CachedSubscriber returning the caller's callback. The methods share no state. They differ only
 * in the ApiClient call and in the model the reply is mapped to, which is InviteModel,
 * InviteConfig or a plain BaseResponseModel. None of them changes threads, so delivery happens on
 * the thread ApiClient's observable uses.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.InviteInteractor;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.InviteConfig;
import com.ixrodex.incent.model.InviteModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class InviteInteractorImpl implements InviteInteractor {

    /**
     * The reply is mapped as InviteModel. getInviteCount, getInviteRuleList and getBindCode map
     * theirs to the same type, so the callback sees one model type for all four.
     */
    @Override
    public Subscription getInviteCode(String userId, final Callback<BaseResponseModel> callback) {
        // The callback is passed to buildRetryObservable and is also returned from getCallback, so
        // the retry policy and the subscriber work with the same callback object.
        return ApiClient.getInstance().getInviteInfo(userId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<InviteModel>(true))
                .subscribe(new CachedSubscriber<InviteModel>() {
                    // Only getCallback is overridden, so onNext, onError and onCompleted keep
                    // CachedSubscriber's handling.
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * This is the only method in this class that maps to InviteConfig. type is forwarded together
     * with the user id.
     */
    @Override
    public Subscription getInviteConfig(String userId, int type, final Callback<BaseResponseModel> callback) {
        return ApiClient.getInstance().getInviteConfig(userId, type)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<InviteConfig>(true))
                .subscribe(new CachedSubscriber<InviteConfig>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    @Override
    public Subscription getInviteCount(String userId, int type, final Callback<BaseResponseModel> callback) {
        // This calls getInviteCount with the user id and type and maps the reply as InviteModel, like
        // getInviteCode.
        return ApiClient.getInstance().getInviteCount(userId, type)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<InviteModel>(true))
                .subscribe(new CachedSubscriber<InviteModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    @Override
    public Subscription getInviteRuleList(int type, final Callback<BaseResponseModel> callback) {
        // This is the only invite request sent without a user id; type is the sole argument to
        // getInviteRules.
        return ApiClient.getInstance().getInviteRules(type)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<InviteModel>(true))
                .subscribe(new CachedSubscriber<InviteModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    @Override
    public Subscription getBindCode(String userId, final Callback<BaseResponseModel> callback) {
        // getBindCode on ApiClient takes only the user id here. The code-carrying submission is
        // the bindInviteCode method below.
        return ApiClient.getInstance().getBindCode(userId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<InviteModel>(true))
                .subscribe(new CachedSubscriber<InviteModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * The bind goes through the same retry policy as the read calls, so an error from
     * bindInviteCode leads to a resubscription of that same request under RetryWithDelay's rules.
     */
    @Override
    public Subscription bindInviteCode(String userId, String code, final Callback<BaseResponseModel> callback) {
        // The user-entered code goes to bindInviteCode as given, and the reply is kept as a plain
        // BaseResponseModel with no typed payload.
        return ApiClient.getInstance().bindInviteCode(userId, code)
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

    @Override
    public Subscription getInviteMessage(String userId, final Callback<BaseResponseModel> callback) {
        // This calls getInviteMessage and keeps the reply as a plain BaseResponseModel.
        return ApiClient.getInstance().getInviteMessage(userId)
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


}
