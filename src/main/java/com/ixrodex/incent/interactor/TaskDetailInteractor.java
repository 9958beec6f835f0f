/*
 * Declares the requests around one task's steps: detail fetch, picture upload as a File, step
 * completion with content, image and extra text, reward claiming, clicks and net status. Most
 * answer through a BaseResponseModel callback; getTaskReward takes only a user id and no callback.
 */
package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import java.io.File;

import rx.Subscription;

public interface TaskDetailInteractor {
    Subscription getTaskDetail(String userId, String taskId, Callback<BaseResponseModel> callback);

    Subscription taskPicUpload(String userId, String taskId, String stepId, File file, Callback<BaseResponseModel> callback);

    Subscription taskComplete(String userId, String taskId, String stepId, String content, String image, String extra, Callback<BaseResponseModel> callback);

    Subscription taskReward(String userId, String taskId, String stepId, Callback<BaseResponseModel> callback);

    Subscription getTaskReward(String userId);

    Subscription click(String userId, String stepId, Callback<BaseResponseModel> callback);

    Subscription getNetStatus(String userId, String taskId, Callback<BaseResponseModel> callback);
}
