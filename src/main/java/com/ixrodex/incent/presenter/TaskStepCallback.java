package com.ixrodex.incent.presenter;

import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.presenter.base.Lifecycle;

import java.io.File;

public interface TaskStepCallback extends Lifecycle{

    void setStep(int step);

    /**
     * Completes the step with its picture and the account details written for it; submitStep
     * below takes the step.
     */
    void submitStep(TaskStepDetail step, String taskId, String imageUrl, String account,
            String password);
    void submitStep(TaskStepDetail detail, String taskId);
    void uploadImage(String stepId, File file);

    void checkTask(String taskId, String userId);
}
