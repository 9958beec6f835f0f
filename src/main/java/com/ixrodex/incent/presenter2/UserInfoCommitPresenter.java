/*
 * Adds the commitUserInfo tag to the parent's routing, so a saved field and a completed profile
 * task both end in onCommitSuccess.
 */
package com.ixrodex.incent.presenter2;

import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.view.UserInfoView;

/**
 * Saves one edited profile field and tells the screen once the server has it.
 */
public class UserInfoCommitPresenter extends BaseUserInfoPresenter {

    public UserInfoCommitPresenter(UserInfoView view) {
        super(view);
    }

    @Override
    public void onSuccess(BaseResponseModel model) {
        super.onSuccess(model);
        if ("commitUserInfo".equals(model.getRequestTag())) {
            view.onCommitSuccess();
        }
    }
}
