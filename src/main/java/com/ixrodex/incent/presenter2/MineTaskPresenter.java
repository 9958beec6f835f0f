/*
 * Feeds only the user's own tasks to a task list view. The general task events are overridden with
 * empty bodies, while the mine-task reset, append and has-more events update the view.
 */
package com.ixrodex.incent.presenter2;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.view.TaskListCallback;

import java.util.List;

public class MineTaskPresenter extends TaskListPresenter<TaskListCallback<IncentMineTask>> {
    public MineTaskPresenter(TaskListCallback<IncentMineTask> view) {
        super(view);
    }

    @Override
    public void refreshTasks(int index) {
        // The index is ignored; TaskManager loads the next batch of mine tasks.
        TaskManager.getInstance().loadMoreMineTasks();
    }

    @Override
    public void onTasksReset(List<IncentTask> tasks) {

    }

    @Override
    public void onTasksAppended(List<IncentTask> tasks) {

    }

    @Override
    public void onMineTasksReset(List<IncentMineTask> tasks) {
        view.setLoadingVisible(false);
        view.showTasks(tasks);
        // After the tasks are shown, an empty list switches to the empty tips with icon mode 1.
        if (view.getItemCount() == 0) {
            view.showLoadingTips(getString(R.string.text_empty));
            view.showLoadingTipsWithIcon(getString(R.string.text_go_task), 1);
            view.setLoadingVisible(true);
        }
    }

    @Override
    public void onHasMoreTasks(boolean hasMore) {

    }

    @Override
    public void onHasMoreMineTasks(boolean hasMore) {
        view.setLoadMoreEnabled(hasMore);
    }

    @Override
    public void onMineTasksAppended(List<IncentMineTask> tasks) {
        view.appendTasks(tasks);
    }
}
