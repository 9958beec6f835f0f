package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

/**
 * Records of one type, paged by page and pageSize, and come back through the callback.
 */
public interface InviteRecordInteractor {
    Subscription getRecordList(String userId, int type, int page, int pageSize, Callback<BaseResponseModel> callback);
}
