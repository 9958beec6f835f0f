/*
 * Declares a version check for a user, answered with a VersionModel through the callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.VersionModel;

import rx.Subscription;

public interface MineInteractor {
    Subscription checkVersion(String userId, Callback<VersionModel> callbackModel);
}
