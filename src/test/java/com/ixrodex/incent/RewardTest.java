/*
 * Checks how queued rewards are claimed. Tests seed the server with taken or finished steps, write
 * entries into the rewardTask preference list, run RewardTaskTimer once by hand, then inspect the
 * step's status, the coin total and the dialogs shown. The preference list is the state shared
 * between test and timer: the timer removes an entry once it has handled it. The last test checks
 * TaskStatusUtils against the scheduler's server time, with no screens.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrodex.incent.interactor.impl.TaskDetailInteractorImpl;
import com.ixrodex.incent.interactor.impl.TaskListInteractorImpl;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.reward.RewardTaskTimer;
import com.ixrodex.incent.reward.TaskStatusUtils;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.task.TickScheduler;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.dialog.FinishTaskDialog;
import com.ixrodex.incent.ui.dialog.PointSuccessDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
  private ApiServer server;
  private Context app;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    app = RuntimeEnvironment.getApplication();
  }


  /**
   * Takes a step on the server and, when done is set, also reports it complete, leaving it either
   * only taken or finished for the reward timer to judge.
   */
  private void take(String taskId, String stepId, boolean done) throws Exception {
    Requests.await(cb -> new TaskListInteractorImpl().acceptTask(IncentApp.getAppId(), taskId, stepId, cb));
    if (done) {
      Requests.await(cb -> new TaskDetailInteractorImpl().taskComplete("", taskId, stepId, null, null, null, cb));
    }
  }

  private void keepRewards(String... entries) {
    // Replaces the whole reward list with a JSON array of the given entries; commit writes
    // synchronously, so the timer sees it at once.
    app.getSharedPreferences("rewardTask", Context.MODE_PRIVATE).edit()
        .putString("rewardTask", "[" + String.join(",", entries) + "]").commit();
  }

  /**
   * Reads as empty once the timer has dropped every entry; a missing key also reads as empty.
   */
  private String rewards() {
    return app.getSharedPreferences("rewardTask", Context.MODE_PRIVATE).getString("rewardTask", "");
  }

  private static String entry(String taskId, String stepId, int point) {
    // entry("102", "1021", 150) gives one JSON object with those task and step ids and a point of
    // 150.
    return "{\"taskId\":\"" + taskId + "\",\"taskStepId\":\"" + stepId + "\",\"point\":" + point + "}";
  }

  private static String text(Dialog dialog) {
    // Reads the first text view inside the dialog's root layout, where the reward dialogs put
    // their amount or message.
    return ((TextView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0))
        .getText().toString();
  }

  @Test
  public void aDoneStepIsPaidShownAndDropped() throws Exception {
    take("102", "1021", true);
    keepRewards(entry("102", "1021", 150));
    TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
        new Intent(app, TaskDetailActivity.class).putExtra("taskId", "102")).setup().get();

    // Run directly instead of on a schedule, so each call makes exactly one pass.
    new RewardTaskTimer(detail).run();
    Phone.waitFor(() -> rewards().isEmpty());
    // Status 30 and 150 coins show that the entry's points were paid, and the success dialog is
    // shown over the detail screen.
    assertEquals("30", server.stepOf("102", "1021").get("status").getAsString());
    assertEquals(150, server.getCoin());
    assertTrue(ShadowDialog.getLatestDialog() instanceof PointSuccessDialog);
  }

  @Test
  public void aStepThatIsNotDoneIsDroppedUnpaid() throws Exception {
    take("102", "1021", false);
    keepRewards(entry("102", "1021", 150));
    // A null context is accepted when no screen is given to show the result.
    new RewardTaskTimer(null).run();
    Phone.waitFor(() -> rewards().isEmpty());
    // The step stays at 10, taken but unfinished, and no coins are paid, yet the entry is still
    // removed.
    assertEquals("10", server.stepOf("102", "1021").get("status").getAsString());
    assertEquals(0, server.getCoin());
  }

  @Test
  public void aPaidStepBringsTheNextOneAndTheOpenScreenShowsTheReward() throws Exception {
    take("101", "1011", true);
    keepRewards(entry("101", "1011", 200));
    MainActivity main = (MainActivity) Phone.launch(new Intent(app, MainActivity.class));
    // Covered for a while, as by a dialog, the screen still shows the reward once.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

    // With the main screen open, the reward shows there as a finish dialog carrying the paid
    // points.
    new RewardTaskTimer(null).run();
    Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FinishTaskDialog);
    assertEquals("+200", text(ShadowDialog.getLatestDialog()));
    // Paying the first step of task 101 makes its next step, 1012, appear on the server, not yet
    // begun.
    assertEquals("0", server.stepOf("101", "1012").get("status").getAsString());
    assertTrue(rewards().isEmpty());
    int shown = 0; // by this screen: those of earlier tests' screens, still open, show too
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // Dialog contexts may be wrapped, so the wrappers are unwound down to the owning activity.
      Context owner = dialog.getContext();
      while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
      shown += dialog instanceof FinishTaskDialog && owner == main ? 1 : 0;
    }
    // Exactly one, so pausing and resuming the screen did not queue a second reward dialog.
    assertEquals(1, shown);

    // Closed, the main screen's reward timer ends with it.
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
    // Java's Timer refuses new tasks with IllegalStateException once it is cancelled, which shows
    // that destroying the screen cancelled it.
    Timer timer = ReflectionHelpers.getField(main, "rewardTimer");
    assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
      @Override
      public void run() {
      }
    }, 60000));
  }

  @Test
  public void aRewardThatComesOnceTheTaskScreenIsClosedShowsOnTheMainScreen() throws Exception {
    take("101", "1011", true);
    keepRewards(entry("101", "1011", 200));
    Phone.launch(new Intent(app, MainActivity.class));
    // Built without a task id; it serves only as the timer's context and is destroyed before the
    // timer runs.
    TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
    RewardTaskTimer reward = new RewardTaskTimer(detail); // as the detail's presenter makes it
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
    reward.run();
    // The dialog still appears, on the main screen launched above, although the detail screen is
    // gone.
    Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FinishTaskDialog);
  }

  @Test
  public void entriesAreClaimedInTurnAndOnlyTheClaimedOneLeaves() throws Exception {
    take("102", "1021", true);
    take("106", "1061", true);
    keepRewards(entry("102", "1021", 150), entry("106", "1061", 400));
    // One pass handles one entry, the one at the front of the list.
    new RewardTaskTimer(null).run();
    Phone.waitFor(() -> !rewards().contains("\"102\""));
    // The entry not yet claimed stays in the list.
    assertTrue(rewards().contains("\"106\""));
    new RewardTaskTimer(null).run();
    Phone.waitFor(() -> rewards().isEmpty());
    // 150 plus 400: both entries were paid.
    assertEquals(550, server.getCoin());
  }

  @Test
  public void theStatusOfATaskFollowsItsLastStepAndTheServerTime() {
    IncentMineTask task = new IncentMineTask();
    TaskStepDetail step = new TaskStepDetail();
    task.setStep_detail(new ArrayList<>(Arrays.asList(step)));
    // Server time in milliseconds divided down to seconds, the unit of accepted_at and time_limit.
    long now = TickScheduler.getInstance().getServerTime() / 1000;
    step.setStatus("10");
    step.setAccepted_at(now - 10);
    step.setTime_limit(3600);
    TaskStatusUtils.TaskStatus running = TaskStatusUtils.getTaskStatus(task);
    assertEquals(TaskStatusUtils.RUNNING, running.getCode());
    // Accepted 10 seconds ago with 3600 allowed, so 3590 seconds remain, shown as 00:59:50.
    assertEquals("00:59:50", running.getDescription());
    step.setTime_limit(5);
    // With only 5 seconds allowed, the 10 already spent make the step timed out.
    assertEquals(TaskStatusUtils.TIMED_OUT, TaskStatusUtils.getTaskStatus(task).getCode());
    // Once the step is finished or paid, its status alone decides, whatever the time.
    step.setStatus("20");
    assertEquals(TaskStatusUtils.WAITING_REWARD, TaskStatusUtils.getTaskStatus(task).getCode());
    step.setStatus("30");
    assertEquals(TaskStatusUtils.REWARDED, TaskStatusUtils.getTaskStatus(task).getCode());
    // A step not taken yet opens on its day, counted from the day the first step was taken.
    TaskStepDetail next = new TaskStepDetail();
    next.setStatus("0");
    next.setDay(1);
    task.getStep_detail().add(next);
    // The new last step now decides; day 1 opens a day after the first step was taken, which was
    // only 10 seconds ago, so it is not begun.
    assertEquals(TaskStatusUtils.NOT_BEGUN, TaskStatusUtils.getTaskStatus(task).getCode());
    step.setAccepted_at(now - 86400);
    // With the first step taken 86400 seconds, one day, ago, day 1 has come and the task is
    // running again.
    assertEquals(TaskStatusUtils.RUNNING, TaskStatusUtils.getTaskStatus(task).getCode());
  }
}
