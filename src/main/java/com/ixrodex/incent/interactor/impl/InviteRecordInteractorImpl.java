/*
 * Loads one page of invite records for a user and type. The ApiClient request is retried through
 * RetryWithDelay(3, 3000) and mapped by CacheModelFunc to a BaseListModel of InviteRecordModel. It
 * is subscribed immediately with a CachedSubscriber that returns the caller's callback.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.InviteRecordInteractor;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.InviteRecordModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class InviteRecordInteractorImpl implements InviteRecordInteractor {

    @Override
    public Subscription getRecordList(String userId, int type, int page, int pageSize, final Callback<BaseResponseModel> callback) {
        // type comes before page and pageSize in the getInviteRecords call, matching this method's
        // own parameter order.
        return ApiClient.getInstance().getInviteRecords(userId, type, page, pageSize)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<InviteRecordModel>>())
                .subscribe(new CachedSubscriber<BaseListModel<InviteRecordModel>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }
}
