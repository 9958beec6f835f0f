/*
 * The profile screen contract: the presenter pushes the id, the profile and the points into it,
 * reports a saved change through onCommitSuccess, and reads back through getTask the task this
 * screen is tied to.
 */
package com.ixrodex.incent.view;

import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.view.base.BaseView;

/**
 * A screen of the user's profile: its id, the profile, the points, a saved change, and the task
 * (type 2) that it completes, if any.
 */
public interface UserInfoView extends BaseView {
    void showUserId(String userId);
    void showUserInfo(UserInfo userInfo);
    void onCommitSuccess();
    void onPointsLoaded(PointModel points);
    IncentMineTask getTask();
}
