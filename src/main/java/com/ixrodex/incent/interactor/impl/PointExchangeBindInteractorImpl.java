/*
 * Submits a points exchange for a user to a chosen payment option. The seven string arguments are
 * forwarded to exchangePoints and retried through RetryWithDelay(3, 3000). The reply is mapped by
 * CacheModelFunc to PointExchangeResult and delivered through a CachedSubscriber that returns
 * exchangeCallback.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.PointExchangeBindInteractor;
import com.ixrodex.incent.model.PointExchangeResult;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class PointExchangeBindInteractorImpl implements PointExchangeBindInteractor {

    @Override
    public Subscription exchangePoint(String userId, String paymentId, String type, String account, String firstName, String middleName, String lastName, final Callback<PointExchangeResult> exchangeCallback) {
        // The argument order must match exchangePoints exactly. All seven are Strings, so a
        // swapped account and name would still compile. middleName is forwarded like the others,
        // with no null handling.
        return ApiClient.getInstance().exchangePoints(userId, paymentId, type, account, firstName, middleName, lastName)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(exchangeCallback))
                .map(new CacheModelFunc<PointExchangeResult>())
                .subscribe(new CachedSubscriber<PointExchangeResult>() {
                    @Override
                    public Callback getCallback() {
                        return exchangeCallback;
                    }
                });
    }

}
