/*
 * Collects user feedback. On start it fills the email field from cached user info, and on submit
 * it validates email, title and content before sending them through a lazily created interactor.
 * Any success reply tells the view the feedback went through.
 */
package com.ixrodex.incent.presenter2;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.interactor.UserFeedbackInteractor;
import com.ixrodex.incent.interactor.impl.UserFeedbackInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.presenter.CodeCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.view.FeedbackView;

public class UserFeedbackPresenter extends BasePresenter<FeedbackView, BaseResponseModel> implements CodeCallback {

    private UserFeedbackInteractor interactor;

    public UserFeedbackPresenter(FeedbackView view) {
        super(view);
    }

    public UserFeedbackInteractor getInteractor() {
        if(interactor == null) {
            interactor = new UserFeedbackInteractorImpl();
        }
        return interactor;
    }

    @Override
    public void start() {
        super.start();

        // A missing or unreadable cache is ignored, and the email field keeps whatever it had.
        try {
            String data = PrefUtils.getStringOrNull("CacheData_initUserInfo");
            UserInfo bean = new Gson().fromJson(data, UserInfo.class);
            view.showEmail(bean.getEmail());
        }
        catch (Exception e) {

        }
    }

    @Override
    public void submitFeedback(String email, String title, String content) {
        if(email != null) {
            if (TextUtils.isEmpty(email.trim())) {
                view.showToast(R.string.input_email_hint);
                return;
            }
        }

        //判断邮箱是否正确
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.showToast(R.string.email_format_error);
            return;
        }

        // Title and content are checked only for emptiness, so a title made of spaces passes.
        if(TextUtils.isEmpty(title)) {
            view.showToast(R.string.input_title_hint);
            return;
        }

        if(TextUtils.isEmpty(content)) {
            view.showToast(R.string.input_description_hint);
            return;
        }

        // The id sent with the feedback comes from the app settings model.
        String appId = IncentApp.getInstance().getSettingModel().getId();
        subscription = getInteractor().feedback(appId, email, title, content, this);
    }

    @Override
    public void onSuccess(BaseResponseModel model) {
        // Every success reply is treated as a finished feedback submission, with no request tag
        // checked.
        super.onSuccess(model);

        view.onFeedbackSuccess();
    }
}
