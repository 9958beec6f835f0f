/*
 * Fetches one page of a user's exchange records. The ApiClient request is wrapped in retryWhen
 * with a RetryWithDelay(3, 3000) policy built from the callback. The reply is mapped through
 * CacheModelFunc to a BaseListModel of ExchangeRecordModel and subscribed at once with a
 * CachedSubscriber whose getCallback returns the caller's callback.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.ExchangeRecordInteractor;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.ExchangeRecordModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class ExchangeRecordInteractorImpl implements ExchangeRecordInteractor {

    @Override
    public Subscription getExchangeRecord(String userId, int page, int pageSize, final Callback<BaseResponseModel> callback) {
        // Because retryWhen sits before map, only the ApiClient request is resubscribed on error;
        // a failure inside CacheModelFunc or the subscriber is not retried. The returned
        // Subscription lets the caller unsubscribe.
        return ApiClient.getInstance().getExchangeRecords(userId, page, pageSize)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<ExchangeRecordModel>>())
                .subscribe(new CachedSubscriber<BaseListModel<ExchangeRecordModel>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }
}
