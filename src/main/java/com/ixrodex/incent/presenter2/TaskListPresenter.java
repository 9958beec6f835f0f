/*
 * Presents the task list and turns a tap on a task into an accepted task. List data arrives from
 * the shared TaskManager through listener callbacks, which are registered in start and removed in
 * stop. Selecting a task stores it in a field, and accepting its first step leads in onSuccess to
 * the detail screen, or to the user info screen for type 2 tasks. For type 1 tasks, a task already
 * in progress must first be given up through a dialog, and that reply chains a new accept for the
 * stored task. Server errors with known codes show a toast or a choice dialog.
 */
package com.ixrodex.incent.presenter2;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.network.exception.ApiException;
import com.ixrodex.incent.interactor.TaskListInteractor;
import com.ixrodex.incent.interactor.impl.TaskListInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.presenter.TaskCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.ui.activity.StepActivity;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.activity.UserInfoActivity;
import com.ixrodex.incent.ui.dialog.GiveUpTaskDialogFragment;
import com.ixrodex.incent.ui.dialog.TitleChoiceDialogFragment;
import com.ixrodex.incent.view.TaskListCallback;

import java.util.List;

public class TaskListPresenter<T extends TaskListCallback> extends BasePresenter<T, BaseResponseModel>
        implements TaskManager.TaskListener, TaskCallback {

    private TaskListInteractor interactor;
    /**
     * The task last selected. onSuccess reads it to pick the screen, and the give-up reply reads
     * it to accept its first step.
     */
    private IncentTask task;
    /**
     * The in-progress task that the give-up dialog is about; it is handed to TaskManager once the
     * give-up succeeds.
     */
    private IncentMineTask mineTask;

    public TaskListPresenter(T view) {
        super(view);
    }

    private TaskListInteractor getInteractor() {
        if(interactor == null) {
            interactor = new TaskListInteractorImpl();
        }

        return interactor;
    }

    @Override
    public void start() {
        super.start();
        // Registering here and removing in stop limit list callbacks to the period the presenter
        // is running.
        TaskManager.getInstance().addListener(this);
    }

    @Override
    public void stop() {
        super.stop();
        TaskManager.getInstance().removeListener(this);
    }

    @Override
    public void onError(Throwable throwable) {
        try {
            // A throwable that is not an ApiException fails this cast; the catch prints it, and
            // the base handling below still runs.
            ApiException apiException = (ApiException)throwable;
            String code = apiException.getErrorCode();
            String message = apiException.getErrorMessage();
            // accept_repeat shows the server's message, while error_country asks with a dialog
            // whose cancel button opens StepActivity.
            if(code != null && code.equals("accept_repeat")) {
                Toast.makeText(IncentApp.getContext(), message, Toast.LENGTH_SHORT).show();
            }
            if(code != null && code.equals("error_country")) {

                TitleChoiceDialogFragment titleChoice = new TitleChoiceDialogFragment();
                titleChoice.setTitle(message);
                TitleChoiceDialogFragment.TitleChoiceListener listener = new TitleChoiceDialogFragment.TitleChoiceListener() {

                    @Override
                    public void onCommit() {

                    }

                    @Override
                    public void onCancel() {
                        Intent intent = new Intent(IncentApp.getContext(), StepActivity.class);
                        // The new-task flag is required because the activity is started from the
                        // application context rather than from an activity; openTaskDetail and
                        // openUserInfo set it for the same reason.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IncentApp.getContext().startActivity(intent);
                    }
                };

                titleChoice.setListener(listener)
                        .show(view.getFragmentManagerCompat(), "EmailBindDialog");

            }
            throwable.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onError(throwable);
    }

    @Override
    public void onComplete() {
        System.out.print("start");
        super.onComplete();
    }

    @Override
    public void onSuccess(BaseResponseModel model) {
        super.onSuccess(model);

        if("acceptTask".equals(model.getRequestTag())) {
            view.hideLoading();
            // A reply with no selected task only hides the loading state.
            if(task != null){
                // Type 2 tasks go to the user info screen with a mine task made from the list
                // task, and every other type opens task detail. The manager refreshes either way.
                if(task.getType() == 2) {
                    IncentMineTask mineTask = task.makeMineTask();
                    openUserInfo(mineTask);
                }
                else {
                    startTask(task);
                }
                TaskManager.getInstance().refresh();
            }
        }

        if("giveUpTask".equals(model.getRequestTag())) {
            // The given-up task leaves the shared state first. Then the stored task's first step
            // is accepted, and that acceptTask reply opens the new task.
            TaskManager.getInstance().giveUpTask(mineTask).notifyTasks();
            subscription = getInteractor().acceptTask(IncentApp.getAppId(), task.getTask_id(), ((TaskStepDetail) task.getStep_detail().get(0)).getId(), this);
            TaskManager.getInstance().refresh();
        }
    }

    @Override
    public void refreshTasks(int page) {
        // The page number is not used; TaskManager tracks paging itself.
        TaskManager.getInstance().loadMoreTasks();
    }

    @Override
    public void onTasksReset(List<IncentTask> tasks) {
        view.setLoadingVisible(false);
        view.showTasks(tasks);
        // The count is read after showing, so an empty reset replaces the list with the
        // ready-tasks tip and a refresh prompt.
        if(view.getItemCount() == 0) {
            view.showLoadingTips(getString(R.string.text_ready_tasks));
            view.showLoadingTipsWithIcon(getString(R.string.text_refresh), 0);
            view.setLoadingVisible(true);
        }
    }

    @Override
    public void onTasksAppended(List<IncentTask> tasks) {
        view.appendTasks(tasks);
    }

    @Override
    public void onHasMoreTasks(boolean hasMore) {
        view.setLoadMoreEnabled(hasMore);
    }

    @Override
    public void onMineTasksReset(List<IncentMineTask> tasks) {

    }

    @Override
    public void onMineTasksAppended(List<IncentMineTask> tasks) {

    }

    @Override
    public void onHasMoreMineTasks(boolean hasMore) {

    }

    @Override
    public void onLoadError(Throwable throwable) {
        // The loading tip only replaces an empty list, and refreshing stops in every case.
        if(view.getItemCount() == 0) {
            view.showLoadingTips(getString(R.string.text_loading));
            view.showLoadingTipsWithIcon(getString(R.string.text_refresh), 0);
            view.setLoadingVisible(true);
        }
        view.setRefreshing(false);
    }

    private void startTask(IncentTask task) {
        // Builds a mine task from the list task's fields, though only its id and guide flag reach
        // the detail screen through the intent.
        IncentMineTask mineTask = new IncentMineTask();
        mineTask.setTask_id(task.getTask_id());
        mineTask.setClick_url(task.getClick_url());
        mineTask.setStep_detail(task.getStep_detail());
        mineTask.setPackage_id(task.getPackage_id());
        mineTask.setIcon(task.getIcon());
        mineTask.setTitle(task.getTitle());
        mineTask.setGuide_task(task.getGuide_task());
        openTaskDetail(mineTask);
    }

    private void openTaskDetail(IncentMineTask task) {
        Context context = IncentApp.getContext();
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("taskId", task.getTask_id());
        intent.putExtra("guide_task", task.getGuide_task());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void acceptStep(TaskStepDetail stepDetail, String parentTaskId) {
        // No task is stored here, so the reply opens a screen only for a task selected earlier.
        getInteractor().acceptTask(IncentApp.getAppId(), parentTaskId, stepDetail.getId(), this);
    }

    private void openUserInfo(IncentMineTask task) {
        Context context = IncentApp.getContext();
        Intent intent = new Intent(context, UserInfoActivity.class);
        // Unlike the detail screen, the user info screen receives the whole mine task as an extra.
        intent.putExtra("task", task);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void selectTask(IncentTask task) {
        // A remaining count of zero or less blocks the task: a task_remain of 0 shows the empty
        // toast.
        if(task.getTask_remain() <= 0) {
            view.showToast(R.string.task_remain_empty);
        }
        else {
            this.task = task;

            if (task.getType() == 1) {
                // Only type 1 tasks check for a task in progress; other types go straight to
                // accept.
                final IncentMineTask inProgressTask = TaskManager.getInstance().findTaskInProgress();
                if (inProgressTask != null) {
                    mineTask = inProgressTask;
                    GiveUpTaskDialogFragment.GiveUpListener listener = new GiveUpTaskDialogFragment.GiveUpListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onCommit() {
                            List<TaskStepDetail> list = inProgressTask.getStep_detail();
                            // Gives up on the in-progress task's last step id, while the new
                            // accept uses the selected task's first step.
                            subscription = getInteractor().giveUpTask(IncentApp.getAppId(), inProgressTask.getTask_id(), list.get(list.size() - 1).getId(), TaskListPresenter.this);
                        }
                    };

                    new GiveUpTaskDialogFragment().setListener(listener)
                            .show(view.getFragmentManagerCompat(), "TaskGiveUpDialog");

                    // Returns so that the accept waits for the give-up reply. Cancelling the
                    // dialog leaves both tasks as they were.
                    return;
                }
            }

            // Accepts on the task's first step; a task without steps has none to accept.
            if (task.getStep_detail().size() > 0) {
                getInteractor().acceptTask(IncentApp.getAppId(), task.getTask_id(), ((TaskStepDetail) task.getStep_detail().get(0)).getId(), this);
            }
        }
    }
}
