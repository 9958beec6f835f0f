/*
 * getTaskStatus looks only at the task's last step. It compares that step's times, in seconds,
 * with the server clock from TickScheduler. The step's string status picks the case, a missing
 * status counts as "0", and the returned TaskStatus pairs one of the code constants with a
 * localized text or a countdown.
 */
package com.ixrodex.incent.reward;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.task.TickScheduler;

import java.util.List;
import java.util.Locale;

/**
 * The state of one of the user's tasks, from its last step and the server time: its code and the
 * text that the task rows show (a countdown while the step runs).
 */
public class TaskStatusUtils {
  /**
   * The step is not open yet: it starts on a later day, counted from the day the task's first step
   * was taken.
   */
  public static final int NOT_BEGUN = 1;
  /** The step runs; the text counts down to its time limit. */
  public static final int RUNNING = 0;
  /** The step is done and waits for its reward. */
  public static final int WAITING_REWARD = -1;
  /** The task has been rewarded. */
  public static final int REWARDED = -3;
  /** The step ran out of time. */
  public static final int TIMED_OUT = -5;

  /**
   * An immutable pair whose constructor is package-private, so only this package builds it.
   */
  public static class TaskStatus {
    private final int code;
    private final String description;

    TaskStatus(int code, String description) {
      this.code = code;
      this.description = description;
    }

    public int getCode() {
      return code;
    }

    public String getDescription() {
      return description;
    }
  }

  public static TaskStatus getTaskStatus(IncentMineTask task) {
    List<TaskStepDetail> steps = task.getStep_detail();
    if (steps == null || steps.isEmpty()) {
      return new TaskStatus(NOT_BEGUN, string(R.string.text_no_begin_task));
    }
    TaskStepDetail step = steps.get(steps.size() - 1);
    String status = step.getStatus() == null ? "0" : step.getStatus();
    // getServerTime is divided by 1000, so it is taken as milliseconds, while the step times are
    // seconds.
    long now = TickScheduler.getInstance().getServerTime() / 1000;
    switch (status) {
      case "20":
        return new TaskStatus(WAITING_REWARD, string(R.string.text_wait_reward_finish));
      case "30":
      case "70":
        return new TaskStatus(REWARDED, string(R.string.text_receive));
      case "50":
      case "80":
        return new TaskStatus(TIMED_OUT, string(R.string.task_already_time_out));
      case "10":
        // The seconds left of the step's limit. Accepted at 1000 with a limit of 7200 and now at
        // 4600, 3600 seconds are left, shown as 01:00:00. Once past the limit the step shows as
        // timed out, whatever the server status says.
        long left = step.getAccepted_at() + step.getTime_limit() - now;
        if (left < 0) {
          return new TaskStatus(TIMED_OUT, string(R.string.task_already_time_out));
        }
        // Hours don't wrap at 24, so 93600 seconds left shows as 26:00:00. Locale.US keeps the
        // digits ASCII.
        return new TaskStatus(RUNNING, String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
      case "0":
        // The step opens day days after the first step was accepted. With the first step accepted
        // at 0 and day 2, it opens at 172800 seconds and shows as not begun until then.
        if (steps.get(0).getAccepted_at() + step.getDay() * 86400L <= now) {
          return new TaskStatus(RUNNING, string(R.string.text_start_task));
        }
        return new TaskStatus(NOT_BEGUN, string(R.string.text_no_begin_task));
      default:
        return new TaskStatus(NOT_BEGUN, string(R.string.text_no_begin_task));
    }
  }

  private static String string(int id) {
    return IncentApp.getContext().getString(id);
  }
}
