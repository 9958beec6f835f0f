/*
 * Issues the task calls: fetching a task and its network status, completing or rewarding a step,
 * uploading a step's file, and reporting a click. Each chain maps the ApiClient reply through
 * CacheModelFunc and subscribes with a CachedSubscriber that returns the caller's callback. Only
 * getTaskDetail, getNetStatus and click pass through retryWhen with RetryWithDelay(3, 3000). No
 * method switches threads, and the class keeps no state between calls.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.TaskDetailInteractor;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.NetworkStatus;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import java.io.File;

import rx.Subscription;

public class TaskDetailInteractorImpl implements TaskDetailInteractor {

    @Override
    public Subscription getTaskReward(String userId) {
        return null;
    }

    /**
     * The reply is mapped as a plain BaseResponseModel, so no typed task model is produced here.
     * The same callback feeds both the retry policy and the subscriber.
     */
    @Override
    public Subscription getTaskDetail(String userId, String taskId, final Callback<BaseResponseModel> callback) {
        // retryWhen comes before map, so a resubscription repeats only getTaskDetail, never the
        // mapping of an earlier reply.
        return ApiClient.getInstance().getTaskDetail(userId, taskId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseResponseModel>())
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });

    }

    /**
     * getNetworkStatus takes both the user id and the task id, and the reply is mapped to
     * NetworkStatus.
     */
    @Override
    public Subscription getNetStatus(String userId, String taskId, final Callback<BaseResponseModel> callback) {
        return ApiClient.getInstance().getNetworkStatus(userId, taskId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<NetworkStatus>())
                .subscribe(new CachedSubscriber<NetworkStatus>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * There is no retryWhen here. A failed completeStep is sent once and its error reaches the
     * subscriber directly.
     */
    @Override
    public Subscription taskComplete(String userId, String taskId, String stepId, String content, String image, String extra, final Callback<BaseResponseModel> callback) {
        // taskId, stepId, content, image and extra are forwarded exactly as received, with no null
        // handling.
        return ApiClient.getInstance().completeStep(userId, taskId, stepId, content, image, extra)
                .map(new CacheModelFunc<BaseResponseModel>())
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    // Only getCallback is overridden, so any error from completeStep or
                    // CacheModelFunc is left to CachedSubscriber's own onError.
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * There is no retry either. rewardStep's reply is mapped as TaskStepDetail, while the callback
     * stays typed to BaseResponseModel.
     */
    @Override
    public Subscription taskReward(String userId, String taskId, String stepId, final Callback<BaseResponseModel> callback) {
        // getCallback returns a raw Callback. This lets a subscriber of TaskStepDetail return a
        // Callback<BaseResponseModel> without a compile error.
        return ApiClient.getInstance().rewardStep(userId, taskId, stepId)
                .map(new CacheModelFunc<TaskStepDetail>())
                .subscribe(new CachedSubscriber<TaskStepDetail>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });

    }

    /**
     * The file is sent once with no retry. taskId and stepId travel alongside it to uploadTaskFile.
     */
    @Override
    public Subscription taskPicUpload(String userId, String taskId, String stepId, File file, final Callback<BaseResponseModel> callback) {
        // The File object is forwarded as given, with no check here that it exists or is readable.
        return ApiClient.getInstance().uploadTaskFile(userId, taskId, stepId, file)
                .map(new CacheModelFunc<BaseResponseModel>())
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });

    }

    /**
     * This calls reportClick with stepId. Unlike the three calls above, it is retried.
     */
    @Override
    public Subscription click(String userId, String stepId, final Callback<BaseResponseModel> callback) {
        // A click report carries only the user id and the step id, not the task id.
        return ApiClient.getInstance().reportClick(userId, stepId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseResponseModel>())
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }
}
