/*
 * Requests the payment list and hands back the Subscription for cancellation. The request goes
 * through retryWhen with RetryWithDelay(3, 3000), then CacheModelFunc, then a CachedSubscriber
 * that returns the caller's callback.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.PointExchangeInteractor;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

/**
 * Loads the list of payment options. No user id or paging arguments are sent.
 */
public class PointExchangeInteractorImpl implements PointExchangeInteractor {

    @Override
    public Subscription getPointExchangeList(final Callback<BaseResponseModel> callback) {
        // The mapped type is BaseResponseModel<BaseListModel<PaymentModel>>, not a bare
        // BaseListModel as in the other list calls, so the callback sees the list one level
        // deeper.
        return ApiClient.getInstance().getPaymentList()
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseResponseModel<BaseListModel<PaymentModel>>>())
                .subscribe(new CachedSubscriber<BaseResponseModel<BaseListModel<PaymentModel>>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }
}
