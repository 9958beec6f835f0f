/*
 * Sends a user's feedback message. The submitFeedback request is retried through RetryWithDelay(3,
 * 3000) and mapped by CacheModelFunc to BaseResponseModel. It is subscribed with a
 * CachedSubscriber that returns the caller's callback, and the Subscription is returned so the
 * caller can cancel.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.UserFeedbackInteractor;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class UserFeedbackInteractorImpl implements UserFeedbackInteractor {

    @Override
    public Subscription feedback(String userId, String email, String title, String content, Callback<BaseResponseModel> callback) {
        // The feedback fields go to ApiClient.submitFeedback in this order. The callback is not
        // declared final but is only read, which Java 8 allows.
        return ApiClient.getInstance().submitFeedback(userId, email, title, content)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseResponseModel>())
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    // A resubscription after an error repeats submitFeedback with the same email,
                    // title and content, because retryWhen sits before map.
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }
}
