/*
 * Drives a UserInfoView. start shows the user id and fires two loads. Each reply comes back to
 * onSuccess, which routes it by its request tag to the matching view call. The presenter passes
 * itself as the callback to every interactor call, so the tag on each reply is what links it to
 * its request, and subclasses extend onSuccess for tags of their own.
 */
package com.ixrodex.incent.presenter2;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.interactor.TaskDetailInteractor;
import com.ixrodex.incent.interactor.UserInfoInteractor;
import com.ixrodex.incent.interactor.impl.TaskDetailInteractorImpl;
import com.ixrodex.incent.interactor.impl.UserInfoInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.presenter.DownloadCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.view.UserInfoView;

import java.util.List;

/**
 * The user's profile for a screen: loads the user and the points on start, saves changed fields,
 * and completes the profile task (type 2) that the screen was opened for.
 */
public class BaseUserInfoPresenter extends BasePresenter<UserInfoView, BaseResponseModel> implements DownloadCallback {
    /**
     * Created on first use by getUserInfoInteractor, which subclasses can override to supply
     * another implementation.
     */
    private UserInfoInteractor userInfoInteractor;

    public BaseUserInfoPresenter(UserInfoView view) {
        super(view);
    }

    protected UserInfoInteractor getUserInfoInteractor() {
        if (userInfoInteractor == null) {
            userInfoInteractor = new UserInfoInteractorImpl();
        }
        return userInfoInteractor;
    }

    @Override
    public void start() {
        super.start();
        view.showUserId(IncentApp.getInstance().getSettingModel().getId());
        // Only the profile request is kept in subscription; the return of the points request is
        // not stored.
        subscription = getUserInfoInteractor().initUserInfo(IncentApp.getAppId(), this);
        getUserInfoInteractor().getUserPoint(IncentApp.getAppId(), this);
    }

    /**
     * Completes the last step of the screen's task; a screen without a task does nothing.
     */
    @Override
    public void submitTaskComplete() {
        IncentMineTask task = view.getTask();
        if (task == null || task.getStep_detail() == null || task.getStep_detail().isEmpty()) {
            return;
        }
        // The last step in the list is the one completed, so the list's order is taken as the
        // task's step order. Content, image and extra go as null.
        List<TaskStepDetail> steps = task.getStep_detail();
        // A new interactor is made on each call rather than cached like the user-info one.
        TaskDetailInteractor detailInteractor = new TaskDetailInteractorImpl();
        subscription = detailInteractor.taskComplete(IncentApp.getInstance().getSettingModel().getId(), task.getTask_id(),
                steps.get(steps.size() - 1).getId(), null, null, null, this);
    }

    @Override
    public void commitUserInfo(String email, String nickname, int gender, String countryCode) {
        // The view passes email before nickname, but the interactor takes nickname first, so the
        // two are swapped here.
        subscription = getUserInfoInteractor().commitUserInfo(IncentApp.getAppId(), nickname, email, gender, countryCode, this);
    }

    @Override
    public void onSuccess(BaseResponseModel model) {
        super.onSuccess(model);
        // The casts rely on each tag matching its model type. initUserInfo replies must be
        // UserInfo and getUserPoint replies PointModel, or a ClassCastException is thrown.
        if ("initUserInfo".equals(model.getRequestTag())) {
            view.showUserInfo((UserInfo) model);
        } else if ("getUserPoint".equals(model.getRequestTag())) {
            view.onPointsLoaded((PointModel) model);
        } else if ("taskComplete".equals(model.getRequestTag())) {
            view.onCommitSuccess();
        }
    }
}
