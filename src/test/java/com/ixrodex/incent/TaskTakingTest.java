/*
 * Drives the incent app's task list on a Robolectric phone against a local ApiServer and checks
 * what tapping a task does: it takes the task and opens its detail, refuses a full task, shows the
 * server's error on a second take, offers dialogs, and opens the profile. setUp starts the server
 * and launches MainActivity. It then waits until the list holds at least seven tasks and
 * TaskManager reports no tasks for the user, so every test begins from the same state. Tests find
 * rows by task id through tap, reach the tab's dialogs through its child fragment manager, and
 * read the screen opened next with Phone.follow.
 */
package com.ixrodex.incent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.StepActivity;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.activity.UserInfoActivity;
import com.ixrodex.incent.ui.fragment.TaskListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskTakingTest {
  private ApiServer server;
  private MainActivity main;
  /**
   * The main screen's task list; tap and the tests read rows through its adapter, so setUp must
   * fill it before any test runs.
   */
  private ListView list;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    main = (MainActivity) Phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    list = (ListView) main.findViewById(R.id.list_view);
    // At least seven rows must be loaded before a test starts, so that tap finds the tasks the
    // tests name instead of failing with "no task" while the first load is still on its way.
    Phone.waitFor(() -> list.getAdapter().getCount() >= 7);
    // TaskManager outlives a test: wait for this start's answer about the user's tasks.
    Phone.waitFor(() -> TaskManager.getInstance().getMineTasks().isEmpty());
  }

  /**
   * Scans the adapter from the top for the row whose task id matches and clicks it with a null
   * view, so the list's item-click listener gets only the position and the id, both i. If no row
   * matches it throws AssertionError, so a missing task fails the test instead of tapping nothing.
   */
  private void tap(String taskId) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      IncentTask task = (IncentTask) list.getAdapter().getItem(i);
      if (taskId.equals(task.getTask_id())) {
        list.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no task " + taskId);
  }

  /**
   * Returns the last TaskListFragment attached to main, or null if none is attached; callers
   * dereference the result, so the tab must be added before they run.
   */
  private TaskListFragment tasksTab() {
    TaskListFragment tab = null;
    for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof TaskListFragment) tab = (TaskListFragment) fragment;
    }
    return tab;
  }

  /** A dialog that the tasks tab shows, found by its tag. */
  private AlertDialog dialog(String tag) throws Exception {
    // The tab shows its dialogs through its child fragment manager, not the activity's, so the
    // lookup must go there.
    FragmentManager fm = tasksTab().getChildFragmentManager();
    // Showing a DialogFragment commits a transaction that runs later, so the tag is found only
    // after waiting.
    Phone.waitFor(() -> fm.findFragmentByTag(tag) != null);
    // Assumes the fragment builds an AlertDialog; any other kind of dialog makes the cast on
    // return throw ClassCastException.
    Dialog dialog = ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    return (AlertDialog) dialog;
  }

  @Test
  public void aTaskIsTakenOnItsFirstStepAndItsDetailOpens() throws Exception {
    // Tapping task 101 must start TaskDetailActivity with the id in the taskId extra.
    tap("101");
    Intent opened = Phone.follow(main).getIntent();
    assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("101", opened.getStringExtra("taskId"));
  }

  @Test
  public void aTaskWithNoPlacesLeftIsRefused() throws Exception {
    // The adapter's task object for row 0 is changed in place, so the click sees no places left
    // without any change on the server.
    IncentTask full = (IncentTask) list.getAdapter().getItem(0);
    full.setTask_remain(0);
    list.performItemClick(null, 0, 0);
    // The expected text is read from the app's resources, so the check follows the test's locale.
    assertEquals(main.getString(R.string.task_remain_empty), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void takingATaskTwiceShowsTheServersMessage() throws Exception {
    // A screenshot task: no app task in progress stands in its way the second time.
    tap("102");
    // The detail screen that the first take opened is followed before the second tap.
    Phone.follow(main);
    tap("102");
    // This refusal comes back from the server, so the test waits for the toast instead of reading
    // it at once.
    Phone.waitFor(() -> "You have taken this task already".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void aTaskOfAnotherCountryOffersTheStepsScreen() throws Exception {
    tap("103");
    // Task 103 makes the tab show the dialog tagged EmailBindDialog; its negative button must lead
    // to StepActivity.
    AlertDialog choice = dialog("EmailBindDialog");
    choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    assertEquals(StepActivity.class, Phone.follow(main).getClass());
  }

  @Test
  public void aProfileTaskOpensTheProfileWithTheTask() throws Exception {
    // One without steps has none to take.
    IncentTask noSteps = new IncentTask();
    noSteps.setTask_id("104");
    noSteps.setType(2);
    noSteps.setTask_remain(1);
    noSteps.setStep_detail(new ArrayList<>());
    // startTask is called on the tab directly with this built task before the real row 104 is
    // tapped.
    tasksTab().startTask(noSteps);
    tap("104");
    UserInfoActivity profile = (UserInfoActivity) Phone.follow(main);
    // The profile receives the task as a serialized IncentMineTask in the task extra, not as a
    // bare id.
    assertEquals("104", ((IncentMineTask) profile.getIntent().getSerializableExtra("task")).getTask_id());
  }

  @Test
  public void aSecondAppTaskAsksToGiveUpTheOneInProgress() throws Exception {
    tap("101");
    Phone.follow(main);
    // Refreshing TaskManager and waiting for findTaskInProgress makes sure the app knows task 101
    // is in progress before task 105 is tapped, so the give-up dialog is shown.
    TaskManager.getInstance().refresh();
    Phone.waitFor(() -> TaskManager.getInstance().findTaskInProgress() != null);

    tap("105");
    // Confirming with the positive button gives up the running task and lets 105 be taken, which
    // opens its detail.
    dialog("TaskGiveUpDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Intent opened = Phone.follow(main).getIntent();
    assertEquals("105", opened.getStringExtra("taskId"));
  }

  @Test
  @Config(qualifiers = "h800dp") // a phone tall enough to show the second task's row
  public void aTimedTaskRowShowsWhenItStarts() throws Exception {
    // Task 102's started_at in the seed, 1780000000 s, as the phone's zone shows it.
    String start = "Starts " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(1780000000000L));
    // The row text appears only after the list has loaded and laid out, so it is waited for.
    Phone.waitFor(() -> Phone.visibleTexts(main).contains(start));
  }
}
