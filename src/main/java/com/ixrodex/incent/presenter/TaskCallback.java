/*
 * Declares a task list refresh by index and the selection of one task.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.presenter.base.Lifecycle;

public interface TaskCallback extends Lifecycle {
    void refreshTasks(int index);
    void selectTask(IncentTask task);
}
