package com.ixrodex.incent.presenter;

import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.presenter.base.Lifecycle;

import java.io.File;

public interface TaskStepCallback extends Lifecycle{

    void setStep(int step);

    /**
     * Takes the step, its data and three separate codes; submitStep below takes only the step and
     * data.
     */
    void submitStep(TaskStepDetail step, String data, String itemCode, String pnCode,
            String serialCode);
    void submitStep(TaskStepDetail detail, String data);
    void uploadImage(String tag, File file);

    void checkTask(String sourceCode, String key);
}
