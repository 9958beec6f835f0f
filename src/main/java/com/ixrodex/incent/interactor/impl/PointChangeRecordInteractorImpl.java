/*
 * Loads one page of a user's point change records. The ApiClient request is resubscribed under
 * RetryWithDelay(3, 3000) and mapped by CacheModelFunc to a BaseListModel of PointRecordModel. It
 * is subscribed at once with a CachedSubscriber that gives back the caller's callback.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.PointChangeRecordInteractor;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.PointRecordModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class PointChangeRecordInteractorImpl implements PointChangeRecordInteractor {

    @Override
    public Subscription getPointRecord(String userId, int page, int pageSize, final Callback<BaseResponseModel> callback) {
        // page and pageSize go to getPointRecords unchanged. No observeOn is applied, so results
        // arrive on the thread ApiClient's observable emits on.
        return ApiClient.getInstance().getPointRecords(userId, page, pageSize)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<PointRecordModel>>())
                .subscribe(new CachedSubscriber<BaseListModel<PointRecordModel>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }
}
