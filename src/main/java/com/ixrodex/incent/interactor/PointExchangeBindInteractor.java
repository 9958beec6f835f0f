package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.PointExchangeResult;

import rx.Subscription;

/**
 * The payment's type is passed as a String, and the callback is typed to PointExchangeResult.
 */
public interface PointExchangeBindInteractor {
    Subscription exchangePoint(String userId, String paymentId, String type, String account, String firstName, String middleName, String lastName, Callback<PointExchangeResult> callback);
}
