/*
 * Declares a paged Q&A request whose callback receives a BaseListModel of QaModel, not
 * BaseResponseModel.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.QaModel;

import rx.Subscription;

public interface QaInteractor {
    Subscription getQa(int page, int pageSize, Callback<BaseListModel<QaModel>> callbackModel);
}
