/*
 * Declares a feedback submission carrying the user's email, title and content, answered through a
 * BaseResponseModel callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

public interface UserFeedbackInteractor {
    Subscription feedback(String userId, String email, String title, String content, Callback<BaseResponseModel> callback);
}
