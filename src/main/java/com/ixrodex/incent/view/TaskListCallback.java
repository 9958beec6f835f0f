/*
 * A generic contract for a refreshable, paged list: showTasks replaces and appendTasks adds rows,
 * showEmpty covers no tasks, and the presenter switches the refresh and load-more controls.
 */
package com.ixrodex.incent.view;

import java.util.List;
import com.ixrodex.incent.view.base.BaseView;

/**
 * A screen that lists tasks (E: IncentTask or IncentMineTask) for TaskListPresenter.
 */
public interface TaskListCallback<E> extends BaseView {
    void showTasks(List<E> tasks);
    void appendTasks(List<E> tasks);
    void showEmpty();
    void setRefreshing(boolean refreshing);
    void setLoadMoreEnabled(boolean enabled);
    int getItemCount();
}
