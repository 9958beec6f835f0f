/*
 * Declares one paged request for a user's exchange records, answered through the callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

public interface ExchangeRecordInteractor {
    Subscription getExchangeRecord(String userId, int page, int pageSize, Callback<BaseResponseModel> callback);
}
