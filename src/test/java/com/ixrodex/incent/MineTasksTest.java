/*
 * Checks the my-tasks and new-tasks screens, along with the adapter and list widget behind them.
 * Tests that need tasks first accept them on the server through take, then call start, which
 * launches the app from the splash screen, so the lists load those tasks on first display. Several
 * checks read private state through ReflectionHelpers: the list's loading flag, TaskManager's
 * listener list and TickScheduler's listeners kept per owner. Renaming any of those fields breaks
 * these tests.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodex.incent.interactor.impl.TaskListInteractorImpl;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.presenter2.TaskListPresenter;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.task.TickScheduler;
import com.ixrodex.incent.ui.adapter.MineTaskAdapter;
import com.ixrodex.incent.ui.widget.LoadMoreListView;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.MineTaskActivity;
import com.ixrodex.incent.ui.activity.NewTaskActivity;
import com.ixrodex.incent.ui.activity.SplashActivity;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.activity.UserInfoActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTasksTest {
  private Context app;

  @Before
  public void setUp() throws Exception {
    Phone.setUp();
    app = RuntimeEnvironment.getApplication();
  }

  private void take(String taskId, String stepId) throws Exception {
    // Requests.await is given the accept call with its callback, and the task and step ids must be
    // ones the server knows.
    Requests.await(cb -> new TaskListInteractorImpl().acceptTask(IncentApp.getAppId(), taskId, stepId, cb));
  }

  private MainActivity start() throws Exception {
    // The AppInstall preference is set to "1" before launch, and the cast relies on the splash
    // screen going on to MainActivity.
    PrefUtils.saveString("AppInstall", "1");
    return (MainActivity) Phone.launch(new Intent(app, SplashActivity.class));
  }

  @Test
  public void myTasksOpenTheProfileForAProfileTaskAndTheDetailForOthers() throws Exception {
    take("104", "1041");
    take("102", "1021");
    MainActivity main = start();
    main.findViewById(R.id.mine_task_btn).performClick();
    MineTaskActivity mine = (MineTaskActivity) Phone.follow(main);
    ListView list = (ListView) mine.findViewById(R.id.list_view);
    // Two or more rows means both accepted tasks arrived, and only the first two positions are
    // tapped.
    Phone.waitFor(() -> list.getAdapter().getCount() >= 2);

    for (int i = 0; i < 2; i++) {
      IncentMineTask task = (IncentMineTask) list.getAdapter().getItem(i);
      list.performItemClick(null, i, i);
      Activity opened = Phone.follow(mine);
      // A task of type 2 opens the user profile, and any other type opens the task detail.
      assertEquals(task.getType() == 2 ? UserInfoActivity.class : TaskDetailActivity.class, opened.getClass());
    }
  }

  @Test
  public void aRunningTaskCountsDownEverySecond() throws Exception {
    take("101", "1011");
    MainActivity main = start();
    main.findViewById(R.id.mine_task_btn).performClick();
    MineTaskActivity mine = (MineTaskActivity) Phone.follow(main);
    ListView list = (ListView) mine.findViewById(R.id.list_view);
    // The row and its timeout view may not exist yet, so each is checked before the text is read;
    // the text must match two digits three times separated by colons, such as 00:59:59.
    Phone.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.text_time_out) != null
        && ((TextView) list.getChildAt(0).findViewById(R.id.text_time_out)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
    String first = ((TextView) list.getChildAt(0).findViewById(R.id.text_time_out)).getText().toString();
    // The test passes only when the text differs from the first reading, which the per-second
    // countdown provides.
    Phone.waitFor(() -> !first.equals(((TextView) list.getChildAt(0).findViewById(R.id.text_time_out)).getText().toString()));
  }

  @Test
  public void noTasksShowTheTipsWhoseActionGoesBackToTheTasksTab() throws Exception {
    MainActivity main = start();
    main.findViewById(R.id.mine_task_btn).performClick();
    MineTaskActivity mine = (MineTaskActivity) Phone.follow(main);
    Phone.waitFor(() -> mine.getLoadingTipsView().getVisibility() == View.VISIBLE);
    assertTrue(Phone.visibleTexts(mine).contains(mine.getString(R.string.text_go_task)));
    mine.findViewById(R.id.tips_btn).performClick();
    // The tips button finishes the my-tasks screen, which brings back the main screen with its
    // tasks tab.
    assertTrue(mine.isFinishing());
  }

  @Test
  public void newTasksListTheTasks() throws Exception {
    MainActivity main = start();
    main.findViewById(R.id.new_task_btn).performClick();
    NewTaskActivity tasks = (NewTaskActivity) Phone.follow(main);
    ListView list = (ListView) tasks.findViewById(R.id.list_view);
    Phone.waitFor(() -> list.getAdapter().getCount() >= 7);

    // An empty next page ends the loading and leaves the list shown.
    ReflectionHelpers.setField(list, "loading", true);
    tasks.appendTasks(Collections.<IncentTask>emptyList());
    assertFalse((Boolean) ReflectionHelpers.getField(list, "loading"));
    assertEquals(View.GONE, tasks.getLoadingTipsView().getVisibility());
    // A pull to refresh with no tasks to show ends its spinner; the screen listens once.
    SwipeRefreshLayout swipe = (SwipeRefreshLayout) tasks.findViewById(R.id.swipe_layout);
    // Clearing TaskManager's shared task list leaves the refresh nothing to show.
    TaskManager.getInstance().getTasks().clear();
    tasks.onRefresh();
    assertFalse(swipe.isRefreshing());
    assertTrue(list.isEnabled());
    // Exactly one presenter for this screen is registered, so a registration repeated on refresh
    // would make this 2.
    assertEquals(1, listenersOf(tasks));
    // Closed, the screen no longer listens to the tasks.
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tasks);
    assertEquals(0, listenersOf(tasks));
  }

  /**
   * Counts the TaskListPresenter entries in TaskManager's private listeners whose view field is
   * this very screen, compared by identity, so presenters of other screens are ignored.
   */
  private static int listenersOf(Object screen) {
    int count = 0;
    for (Object listener : (List<?>) ReflectionHelpers.getField(TaskManager.getInstance(), "listeners")) {
      if (listener instanceof TaskListPresenter && ReflectionHelpers.getField(listener, "view") == screen) count++;
    }
    return count;
  }

  @Test
  public void aRecycledRowShowsItsOwnTasksCountryAndStatus() throws Exception {
    Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    ListView list = new ListView(screen);
    MineTaskAdapter adapter = new MineTaskAdapter(screen);
    adapter.addTasks(Arrays.asList(mineTask("20", "US"), mineTask("30")));
    // getView with null builds a new row, and passing that row back for position 1 rebinds the
    // same view to the second task, as a recycling list would.
    View row = adapter.getView(0, null, list);
    adapter.getView(1, row, list);
    // The second task has no country codes, so the text left from the first task's US must be
    // cleared.
    assertEquals("", ((TextView) row.findViewById(R.id.text_country)).getText().toString());
    // A tick shows the status of the task that the row now shows.
    Map<Object, List<TickScheduler.TickListener>> ticks = ReflectionHelpers.getField(TickScheduler.getInstance(), "listeners");
    for (TickScheduler.TickListener listener : ticks.get(adapter)) listener.onTick();
    // After rebinding, the tick must show the receive text for the second task, whose step status
    // is "30".
    assertEquals(app.getString(R.string.text_receive), ((TextView) row.findViewById(R.id.text_time_out)).getText().toString());
  }

  @Test
  public void aListTakenOutBeforeItsFillerIsSizedLeavesItAlone() throws Exception {
    Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout frame = new FrameLayout(screen);
    LoadMoreListView list = new LoadMoreListView(screen);
    // A minimum extra height of 100 gives the list a filler that it sizes after layout.
    list.setMinExtraHeight(100);
    frame.addView(list);
    screen.setContentView(frame);
    list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(list.getChildCount() > 0);
    frame.removeView(list); // its filler's sizing is due in half a second
    // Idling a full second runs the sizing that falls due after the removal, and the test passes
    // as long as that throws nothing.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /**
   * Builds a task whose id is its status string and whose single step carries that status; an
   * empty countries varargs is stored as an empty array, not null.
   */
  private static IncentMineTask mineTask(String status, String... countries) {
    TaskStepDetail step = new TaskStepDetail();
    step.setStatus(status);
    IncentMineTask task = new IncentMineTask();
    task.setTask_id(status);
    task.setCountry_code(countries);
    task.setStep_detail(new ArrayList<>(Collections.singletonList(step)));
    return task;
  }
}
