package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.QaModel;

import rx.Subscription;

/**
 * The callback receives a BaseListModel of QaModel rather than a BaseResponseModel.
 */
public interface QaInteractor {
    Subscription getQa(int p, int num, Callback<BaseListModel<QaModel>> callbackModel);
}
