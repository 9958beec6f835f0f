/*
 * Loads the public and user task lists, and accepts or gives up a task step. Every method forwards
 * its arguments to the matching ApiClient call and wraps it in retryWhen with RetryWithDelay(3,
 * 3000) built from the callback. It then maps through CacheModelFunc and subscribes with a
 * CachedSubscriber returning that callback. The class holds no fields and no chain switches
 * threads, so the callback sees results on the thread ApiClient's observable emits on.
 */
package com.ixrodex.incent.interactor.impl;

import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.TaskListInteractor;
import com.ixrodex.incent.model.BaseListModel;
import com.ixrodex.incent.model.BaseResponseModel;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.network.ApiClient;
import com.ixrodex.incent.network.CacheModelFunc;
import com.ixrodex.incent.network.CachedSubscriber;
import com.ixrodex.incent.network.RetryWithDelay;

import rx.Subscription;

public class TaskListInteractorImpl implements TaskListInteractor {

    @Override
    public Subscription loadTasks(int page, int pageSize, int type, final Callback<BaseResponseModel> callback) {
        // This is the same chain as HomeInteractorImpl.loadTasks. No user id is sent.
        return ApiClient.getInstance().getTasks(page, pageSize, type)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<IncentTask>>())
                .subscribe(new CachedSubscriber<BaseListModel<IncentTask>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });

    }

    @Override
    public Subscription loadMineTasks(String userId, int page, int pageSize, final Callback<BaseResponseModel> callback) {
        // The user's own tasks need a user id. The reply is mapped as a list of IncentMineTask, not
        // IncentTask.
        return ApiClient.getInstance().getMineTasks(userId, page, pageSize)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseListModel<IncentMineTask>>())
                .subscribe(new CachedSubscriber<BaseListModel<IncentMineTask>>() {
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    /**
     * Accepting a task is retried like the read calls. An error from acceptTask therefore leads to
     * a resubscription of the same request under RetryWithDelay's rules.
     */
    @Override
    public Subscription acceptTask(String userId, String taskId, String stepId, final Callback<BaseResponseModel> callback) {
        // taskId and stepId go to acceptTask unchanged, and the reply is kept as a plain
        // BaseResponseModel.
        return ApiClient.getInstance().acceptTask(userId, taskId, stepId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseResponseModel>())
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    // Only getCallback is overridden, so the reply and any error reach the
                    // callback through CachedSubscriber's own handling.
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });
    }

    @Override
    public Subscription giveUpTask(String userId, String taskId, String stepId, final Callback<BaseResponseModel> callback) {
        // A null stepId becomes "", so giveUpTask never receives null for this argument.
        String sentStepId = stepId == null? "" : stepId;
        // Only stepId is normalised. userId and taskId go through as given, so a null taskId still
        // reaches giveUpTask. For example, a null stepId sends "", while "s1" is sent as "s1".
        return ApiClient.getInstance().giveUpTask(userId, taskId, sentStepId)
                .retryWhen(new RetryWithDelay(3, 3000)
                        .buildRetryObservable(callback))
                .map(new CacheModelFunc<BaseResponseModel>())
                .subscribe(new CachedSubscriber<BaseResponseModel>() {
                    // The same retry settings apply as in acceptTask, so both step actions behave
                    // alike on error.
                    @Override
                    public Callback getCallback() {
                        return callback;
                    }
                });

    }
}
