/*
 * Checks the app version for a user. The request is retried via RetryWithDelay(3, 3000), mapped by
 * CacheModelFunc to VersionModel, and subscribed with a CachedSubscriber whose onNext is
 * overridden.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.MineInteractor;
import com.ixrodex.incent.model.VersionModel;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class MineInteractorImpl implements MineInteractor {

    @Override
    public Subscription checkVersion(String userId, final Callback<VersionModel> callback) {
        return ApiClient.getInstance().getVersion(userId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<VersionModel>())
                .subscribe(new CachedSubscriber<VersionModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }

                    // The callback is typed to VersionModel rather than BaseResponseModel. Each
                    // mapped model therefore goes straight to callback.onSuccess here instead of
                    // through CachedSubscriber's own onNext.
                    @Override
                    public void onNext(VersionModel versionModel) {
                        callback.onSuccess(versionModel);

                    }
                });
    }
}
