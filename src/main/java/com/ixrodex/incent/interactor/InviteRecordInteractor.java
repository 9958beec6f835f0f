package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

/**
 * Results are paged by page and pageSize and come back through the callback.
 */
public interface InviteRecordInteractor {
    Subscription getRecordList(String userId, int page, int pageSize, int showSource, Callback<BaseResponseModel> callback);
}
