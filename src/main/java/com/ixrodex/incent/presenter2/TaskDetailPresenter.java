/*
 * Drives one task's detail screen: it loads the task, accepts and completes steps, uploads step
 * images, and checks network status before the app is opened or the task is started. Every request
 * reports to onSuccess, which branches on the request tag and calls back into the
 * TaskDetailActivity held alongside the view. A completed step is appended to a reward list in
 * shared preferences, and a repeating reward timer is restarted for it. onComplete is moved onto
 * the activity's UI thread before the base handling runs.
 */
package com.ixrodex.incent.presenter2;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.network.exception.ApiException;
import com.ixrodex.incent.interactor.TaskDetailInteractor;
import com.ixrodex.incent.interactor.TaskListInteractor;
import com.ixrodex.incent.interactor.impl.TaskDetailInteractorImpl;
import com.ixrodex.incent.interactor.impl.TaskListInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.NetworkStatus;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.presenter.TaskStepCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.reward.RewardTaskTimer;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.dialog.MessageDialog;
import com.ixrodex.incent.view.TaskListCallback;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskDetailPresenter<T extends TaskListCallback> extends BasePresenter<T, BaseResponseModel>
        implements TaskStepCallback {

    private TaskDetailInteractor detailInteractor;
    private TaskListInteractor listInteractor;

    /**
     * Both reward fields live as long as the presenter: the timer is made once, and the task is
     * replaced on each completed step.
     */
    private Timer rewardTimer;
    private TimerTask rewardTask;
    /**
     * Set by setStep and read when the network-status reply arrives: 0 opens or installs the app,
     * 1 starts the task, and any other value does nothing.
     */
    private int netStatusType = 0;
    private String taskId;
    private TaskDetailActivity activity;
    /**
     * Saved by the completing submitStep, because the reward record written on the taskComplete
     * reply needs its id and point.
     */
    private TaskStepDetail stepDetail;

    public TaskDetailPresenter(T view, String taskId) {
        super(view);
        this.taskId = taskId;
        // The view must be a TaskDetailActivity; any other view fails this cast when the presenter
        // is built.
        activity = (TaskDetailActivity) view;
    }

    private TaskDetailInteractor getDetailInteractor() {
        if (detailInteractor == null) {
            detailInteractor = new TaskDetailInteractorImpl();
        }
        return detailInteractor;
    }

    private TaskListInteractor getListInteractor() {
        if (listInteractor == null) {
            listInteractor = new TaskListInteractorImpl();
        }
        return listInteractor;
    }

    @Override
    public void submitStep(TaskStepDetail stepDetail, String parentTaskId) {
        // Unlike the other requests, the subscription returned here is not kept.
        getListInteractor().acceptTask(IncentApp.getAppId(), parentTaskId, stepDetail.getId(), this);
    }

    @Override
    public void submitStep(TaskStepDetail stepDetail, String parentTaskId, String imageUrl, String account, String password) {
        this.stepDetail = stepDetail;
        subscription = getDetailInteractor().taskComplete(IncentApp.getInstance().getSettingModel().getId(), parentTaskId, stepDetail.getId(), imageUrl, account, password, this);
    }

    @Override
    public void uploadImage(String stepId, File file) {
        // A missing file shows a toast and sends no upload.
        if (!file.exists()) {
            Toast.makeText(IncentApp.getContext(), "file not exists", Toast.LENGTH_SHORT).show();
            return;
        }

        // Uploads under the presenter's own task id, not a caller-given parent id.
        subscription = getDetailInteractor().taskPicUpload(IncentApp.getInstance().getSettingModel().getId(), taskId, stepId, file, this);
    }

    @Override
    public void setStep(int type) {
        netStatusType = type;
        subscription = getDetailInteractor().getNetStatus(IncentApp.getInstance().getSettingModel().getId(), taskId, this);
    }

    @Override
    public void checkTask(String taskId, String userId) {
        subscription = getDetailInteractor().click(taskId, userId, this);
    }

    @Override
    public void start() {
        super.start();
        subscription = getDetailInteractor().getTaskDetail(IncentApp.getInstance().getSettingModel().getId(), taskId, this);
    }

    @Override
    public void onSuccess(BaseResponseModel model) {
        // Network-status and click replies skip the base onSuccess, and a click reply is ignored
        // entirely.
        if ("getNetStatus".equals(model.getRequestTag())) {
            System.out.println(model.toString());
            NetworkStatus net = (NetworkStatus) model;

            // A non-empty error_country shows the network error and blocks both actions, whatever
            // the step type.
            if (net.getError_country() != null && !net.getError_country().equals("")) {
                Toast.makeText(IncentApp.getContext(), IncentApp.getContext().getResources().getString(R.string.text_task_error_network), Toast.LENGTH_SHORT).show();
            } else if (netStatusType == 0) {
                activity.openOrInstallApp();
            } else if (netStatusType == 1) {
                activity.handleTaskStart();
            }

        } else if (!"click".equals(model.getRequestTag())) {
            super.onSuccess(model);
            //图片上传成功
            if (model.getRequestTag().equals("taskPicUpload")) {
                TaskStepDetail detail = (TaskStepDetail) model;
                activity.updateStepImageUrl(detail);
            }

            // Accepting a step refreshes the shared task state before the screen, then lets the
            // activity continue the action that waited for acceptance.
            if (model.getRequestTag().equals("acceptTask")) {
                IncentMineTask mineTask = (IncentMineTask) model;
                TaskManager.getInstance().updateMineTask(mineTask).notifyTasks();
                activity.showTaskDetail(mineTask);
                activity.resumePendingAction();
            } else if (model.getRequestTag().equals("taskComplete")) {
                activity.completeStep();

                MessageDialog dialog = new MessageDialog(activity,
                        activity.getResources().getString(R.string.text_wait_reward_finish),
                        activity.getResources().getString(R.string.text_know),
                        new MessageDialog.MessageConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming sets the task status to "20" with no second value.
                                activity.updateTaskStatus("20", null);
                            }
                        });
                dialog.show();

                // Cancels the dialog after 3000 ms on the timer thread, then ends that thread.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {//创建一个线程用来处理弹出框消失
                    public void run() {
                        dialog.cancel();
                        timer.cancel();
                    }

                };
                timer.schedule(timerTask, 3000);//根据时间执行
                try {

                    // The reward list is a JSON array stored as text under key rewardTask in the
                    // preferences file rewardTask, and an empty string starts a new array. A
                    // stored one-entry array becomes a two-entry array after another completion.
                    SharedPreferences preferences = IncentApp.getContext().getSharedPreferences("rewardTask",
                            Context.MODE_PRIVATE); // 获取SharedPreferences对象
                    JSONObject rewardTaskDetail = new JSONObject();
                    String rewardTasks = preferences.getString("rewardTask", "");
                    JSONArray json = null;
                    if (rewardTasks.equals("")) {
                        json = new JSONArray();
                    } else {
                        json = new JSONArray(rewardTasks);
                    }

                    // Each entry pairs this presenter's task id with the step saved by submitStep
                    // and that step's point value.
                    rewardTaskDetail.put("taskId", taskId);
                    rewardTaskDetail.put("taskStepId", stepDetail.getId());
                    rewardTaskDetail.put("point", stepDetail.getPoint());
                    json.put(rewardTaskDetail);

                    // commit writes synchronously and returns only after the list is stored.
                    preferences.edit().putString("rewardTask", json.toString()).commit();

                    // The reward timer is created once per presenter. A reward task that has emptied
                    // the list cancels itself, so each completion schedules a new one in place of
                    // the last. It runs first after 10 s and then every 10 s.
                    if (rewardTask != null) {
                        rewardTask.cancel();
                    }
                    rewardTask = new RewardTaskTimer(activity);
                    if (rewardTimer == null) {
                        rewardTimer = new Timer();
                    }
                    rewardTimer.schedule(rewardTask, 10 * 1000, 10 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("getTaskDetail".equals(model.getRequestTag())) {
                // Performs the same update as acceptTask but does not resume a pending action.
                IncentMineTask mineTask = (IncentMineTask) model;
                TaskManager.getInstance().updateMineTask(mineTask).notifyTasks();
                activity.showTaskDetail(mineTask);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        // The toast takes its text from the error as an ApiException before the base error
        // handling runs.
        ApiException apiException = (ApiException) throwable;
        Toast.makeText(activity, apiException.getErrorMessage(), Toast.LENGTH_SHORT).show();
        super.onError(throwable);
    }

    @Override
    public void onComplete() {
        // The base completion runs on the activity's UI thread, whatever thread delivered the
        // callback. TaskDetailPresenter.super reaches the base method from inside the Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskDetailPresenter.super.onComplete();
            }
        });
    }
}
