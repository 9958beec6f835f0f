/*
 * A TimerTask that, on each run, reads a JSON array of pending reward tasks from the "rewardTask"
 * preferences, takes the entry at a static round-robin index and calls taskReward for it. On
 * success it updates PointsManager and TaskManager, refreshes the static activity if one is set,
 * shows a dialog or sends a broadcast, then removes every entry with that taskId; two API error
 * codes also remove it. The index and activity are static, so all instances share them. The
 * TaskStepCallback methods do nothing.
 */
package com.ixrodex.incent.reward;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.interactor.impl.TaskDetailInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.network.exception.ApiException;
import com.ixrodex.incent.presenter.TaskStepCallback;
import com.ixrodex.incent.task.PointsManager;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.dialog.PointSuccessDialog;

import java.io.File;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardTaskTimer extends TimerTask implements TaskStepCallback{

    /**
     * Static: each constructor call replaces it for every instance; null means no task screen, and
     * showRewardDialog then broadcasts instead.
     */
    public static TaskDetailActivity activity;
    /**
     * Position of the next entry to claim in the stored array; static, so it carries over between
     * runs and instances.
     */
    private static int rewardIndex = 0;
    /**
     * Assigning through this still sets the shared static field.
     */
    public RewardTaskTimer(TaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferences sp = IncentApp.getContext().getSharedPreferences("rewardTask", Context.MODE_PRIVATE);
        String taskJson = sp.getString("rewardTask", "");
        // An empty string means nothing is pending, so the timer cancels itself and TimerTask will
        // not run it again.
        if (taskJson.equals("")) {
            cancel();
        } else {
            try {
                // A parse failure, or rewardIndex past the end of the array, throws here; the
                // catch below logs it and this run sends nothing.
                final JSONArray jsonArray = new JSONArray(taskJson);
                JSONObject task = jsonArray.getJSONObject(rewardIndex);
                //奖励任务接口请求
                final String taskStepId = task.getString("taskStepId");
                final String taskId = task.getString("taskId");
                final int point = task.getInt("point");

                // The index advances before the request, so the next run moves on whatever this
                // one returns: with 3 entries it goes 0, 1, 2, 0; with 1 entry it stays 0.
                if (rewardIndex >= jsonArray.length() - 1) {
                    rewardIndex = 0;
                } else {
                    rewardIndex = rewardIndex + 1;
                }
                SharedPreferences spIndex = IncentApp.getContext().getSharedPreferences("rewardTaskIndex", Context.MODE_PRIVATE);
                // The index is written to its own preferences file; commit writes synchronously.
                spIndex.edit().putInt("rewardTaskIndex", rewardIndex).commit();

                TaskDetailInteractorImpl taskDetailInteractor = new TaskDetailInteractorImpl();
                // The values are final so the asynchronous callback can use them; the returned
                // Subscription is not kept.
                taskDetailInteractor.taskReward(IncentApp.getInstance().getSettingModel().getId(), taskId, taskStepId, new Callback<BaseResponseModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(BaseResponseModel object) {
                        // Only responses tagged "taskReward" are acted on; any other tag is
                        // ignored.
                        if (object.getRequestTag().equals("taskReward")) {
                            EventBatcher.getInstance().queueEvent(new AnalyticsEvent("submit-audit-success", taskId, taskStepId));
                            PointsManager.getInstance().fetchUserPoints();

                            TaskStepDetail stepResult = (TaskStepDetail) object;
                            // A null id means no further step: the screen gets status "30" and the
                            // task is marked rewarded; otherwise the response is the next step,
                            // shown and stored.
                            if (stepResult.getId() == null) {//完成任务
                                if (activity != null) {
                                    activity.refreshTaskView();
                                    activity.updateTaskStatus("30", null);
                                }
                                TaskManager.getInstance().markRewarded(taskId).notifyMineTasks();
                            } else {//还有步骤
                                if (activity != null) {
                                    activity.showStepDetail(stepResult);
                                }
                                TaskManager.getInstance().addStepDetail(taskId, stepResult).notifyTasks();
                            }
                            // The dialog shows the point value saved with the entry, not a value
                            // from the response; removing the entry afterwards keeps it from being
                            // claimed again.
                            showRewardDialog(point, taskId);
                            removeRewardTask(taskId);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        // Only ApiException codes are checked: "no_step" and "check_task_false"
                        // drop the entry, the latter also queuing a failure event; any other error
                        // leaves it for a later run.
                        if (error instanceof ApiException) {
                            ApiException apiEx = (ApiException) error;
                            if (apiEx.getErrorCode().equals("no_step")) {
                                removeRewardTask(taskId);
                            }
                            if(apiEx.getErrorCode().equals("check_task_false")){
                                EventBatcher.getInstance().queueEvent(new AnalyticsEvent("submit-audit-failure", taskId, taskStepId, apiEx.getErrorCode(), apiEx.getErrorMessage()));
                                removeRewardTask(taskId);
                            }
                            System.out.println("error");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * These TaskStepCallback methods are empty; the timer takes no action on these calls.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void submitStep(TaskStepDetail detail, String taskId) {

    }

    @Override
    public void submitStep(TaskStepDetail step, String taskId, String imageUrl, String account, String password) {

    }

    @Override
    public void uploadImage(String stepId, File file) {

    }

    @Override
    public void setStep(int step) {

    }

    @Override
    public void checkTask(String taskId, String userId) {

    }

    private void showRewardDialog(int point, String taskId) {
        if (activity == null) {
            // No task screen to show it: the screen on top shows FinishTaskDialog on this broadcast.
            Intent intent = new Intent(BaseActivity.taskRewardAction);
            intent.putExtra("message", point);
            intent.putExtra("taskId", taskId);
            LocalBroadcastManager.getInstance(IncentApp.getContext()).sendBroadcast(intent);
            return;
        }
        PointSuccessDialog successDialog = new PointSuccessDialog(activity, point, new PointSuccessDialog.PointSuccessListener() {
            @Override
            public void onConfirm() {
            }
        });
        // Color 0 is fully transparent, so the window adds no background of its own.
        successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        successDialog.show();
    }


    /**
     *移除已提交领取的任务
     * @param tid 任务ID
     */
    public void removeRewardTask(String tid) {
        try {
            SharedPreferences spBackNet = IncentApp.getContext().getSharedPreferences("rewardTask", Context.MODE_PRIVATE);
            String taskJson = spBackNet.getString("rewardTask", "");
            if (!taskJson.equals("")) {
                // Rebuilds the array without every entry whose taskId equals tid; an empty result
                // is stored as "" so the next run cancels the timer.
                JSONArray jsonArray = new JSONArray(taskJson);
                JSONArray backNetArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject task = jsonArray.getJSONObject(i);
                    if (!task.getString("taskId").equals(tid)) {
                        backNetArray.put(task);
                    }
                }
                if (backNetArray.length() == 0) {
                    spBackNet.edit().putString("rewardTask", "").commit();
                } else {
                    spBackNet.edit().putString("rewardTask", backNetArray.toString()).commit();
                }
                //设置index
                if(rewardIndex != 0){
                    // Steps back one because an entry was removed: with 3 entries, a run that
                    // claimed index 1 advanced to 2; after removal 2 entries remain and index 1
                    // now points at the former third entry. At 0 it stays 0.
                    rewardIndex = rewardIndex - 1;
                }
                SharedPreferences spIndex = IncentApp.getContext().getSharedPreferences("rewardTaskIndex", Context.MODE_PRIVATE);
                spIndex.edit().putInt("rewardTaskIndex", rewardIndex).commit();
            }
        } catch (Exception e) {
            // Parse or lookup failures are only logged.
            e.printStackTrace();
        }
    }

}
