/*
 * Declares app-open and app-install requests answered by callback, plus cancelInviteCode, which
 * takes a Runnable instead of a callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

public interface SplashInteractor {
    Subscription requestAppOpen(Callback<BaseResponseModel> callback);

    Subscription requestAppInstall(Callback<BaseResponseModel> callback);

    Subscription cancelInviteCode(Runnable runnable);
}
