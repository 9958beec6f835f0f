package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.PointExchangeResult;

import rx.Subscription;

/**
 * Price is passed as a String, and the callback is typed to PointExchangeResult.
 */
public interface PointExchangeBindInteractor {
    Subscription exchangePoint(String userId, String exchangeId, String price, String exchangeName, String bankCode, String bankCardNumber, String mobile, Callback<PointExchangeResult> callback);
}
