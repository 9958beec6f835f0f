package com.ixrodex.incent.interactor;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.model.BaseResponseModel;

import rx.Subscription;

/**
 * Both task loaders page by page and pageSize; only loadTasks also takes a type.
 */
public interface TaskListInteractor {
    Subscription loadTasks(int page, int pageSize, int type, Callback<BaseResponseModel> callback);

    Subscription loadMineTasks(String userId, int page, int pageSize, Callback<BaseResponseModel> callback);

    /**
     * Takes the step of the task; giveUpTask below gives up that step.
     */
    Subscription acceptTask(String userId, String taskId, String stepId, Callback<BaseResponseModel> callback);


    /**
     * 任务放弃
     */
    Subscription giveUpTask(String userId,String taskId, String stepId,Callback<BaseResponseModel> callback);
}
