/*
 * Declares a request for the point exchange list; it takes no user id.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

public interface PointExchangeInteractor {
    Subscription getPointExchangeList(Callback<BaseResponseModel> callback);
}
