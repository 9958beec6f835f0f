/*
 * Declares one paged request for a user's point-change records, answered through a
 * BaseResponseModel callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

public interface PointChangeRecordInteractor {
    Subscription getPointRecord(String userId, int page, int pageSize, Callback<BaseResponseModel> callback);
}
