/*
 * Declares user requests for points, all points, initial profile info and committing profile
 * changes with a numeric gender, each returning a Subscription and answering through a callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

public interface UserInfoInteractor {
    Subscription getUserPoint(String userId,Callback<BaseResponseModel> pointCallback);

    Subscription getUserAllPoint(String userId, Callback<BaseResponseModel> pointCallback);

    Subscription initUserInfo(String userId, Callback<BaseResponseModel> callbackModel);

    Subscription commitUserInfo(String userId, String nickname, String email, int gender, String countryCode, Callback<BaseResponseModel> callbackFunc);
}
