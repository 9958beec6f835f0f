/*
 * Declares invite-code requests for a user: fetching a code, binding one, reading back the bound
 * code, counts and configuration by type, messages, and a rule list that takes only a type. Every
 * call returns a Subscription and answers through a BaseResponseModel callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

public interface InviteInteractor {

    Subscription getInviteCode(String userId, Callback<BaseResponseModel> callback);

    Subscription bindInviteCode(String userId, String inviteCode, Callback<BaseResponseModel> callback);

    Subscription getBindCode( String userId, Callback<BaseResponseModel> callback);

    Subscription getInviteCount(String userId, int type, Callback<BaseResponseModel> callback);

    Subscription getInviteConfig( String userId, int type, Callback<BaseResponseModel> callbackModel);

    Subscription getInviteMessage(String userId, Callback<BaseResponseModel> callback);

    Subscription getInviteRuleList(int type,Callback<BaseResponseModel> callbackModel);
}
