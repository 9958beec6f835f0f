package com.ixrodex.incent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodex.incent.interactor.impl.TaskListInteractorImpl;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.MineTaskActivity;
import com.ixrodex.incent.ui.activity.NewTaskActivity;
import com.ixrodex.incent.ui.activity.SplashActivity;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.activity.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineTasksTest {
  private Context app;

  @Before
  public void setUp() throws Exception {
    Phone.setUp();
    app = RuntimeEnvironment.getApplication();
  }

  private void take(String taskId, String stepId) throws Exception {
    Requests.await(cb -> new TaskListInteractorImpl().acceptTask(IncentApp.getAppId(), taskId, stepId, cb));
  }

  private MainActivity start() throws Exception {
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
    Phone.waitFor(() -> list.getAdapter().getCount() >= 2);

    for (int i = 0; i < 2; i++) {
      IncentMineTask task = (IncentMineTask) list.getAdapter().getItem(i);
      list.performItemClick(null, i, i);
      Activity opened = Phone.follow(mine);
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
    Phone.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.text_time_out) != null
        && ((TextView) list.getChildAt(0).findViewById(R.id.text_time_out)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
    String first = ((TextView) list.getChildAt(0).findViewById(R.id.text_time_out)).getText().toString();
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
    assertTrue(mine.isFinishing());
  }

  @Test
  public void newTasksListTheTasks() throws Exception {
    MainActivity main = start();
    main.findViewById(R.id.new_task_btn).performClick();
    NewTaskActivity tasks = (NewTaskActivity) Phone.follow(main);
    ListView list = (ListView) tasks.findViewById(R.id.list_view);
    Phone.waitFor(() -> list.getAdapter().getCount() >= 7);
  }
}
