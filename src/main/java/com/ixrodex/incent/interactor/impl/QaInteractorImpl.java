/*
 * Loads one page of QaModel entries. The getQaList request is retried through RetryWithDelay(3,
 * 3000) and mapped by CacheModelFunc to BaseListModel<QaModel>. It is subscribed with a
 * CachedSubscriber that returns the caller's callback.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.QaInteractor;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.QaModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class QaInteractorImpl implements QaInteractor {

    /**
     * The callback is typed to BaseListModel<QaModel>, matching the mapped type, whereas most
     * other interactors type their callbacks as BaseResponseModel.
     */
    @Override
    public Subscription getQa(int page, int pageSize, final Callback<BaseListModel<QaModel>> callback) {
        // No user id is sent. page and pageSize reach getQaList unchanged, and only the request is
        // retried.
        return ApiClient.getInstance().getQaList(page, pageSize)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<QaModel>>())
                .subscribe(new CachedSubscriber<BaseListModel<QaModel>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }
}
