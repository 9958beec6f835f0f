/*
 * Drives the app's main screen under Robolectric: it clicks the tabs, the entry buttons, the task
 * list and the back key, then checks which page shows or which activity starts. Every test begins
 * from setUp, which prepares the environment through Phone.setUp and launches a fresh
 * MainActivity, so no test depends on another's navigation. Phone.follow returns the activity that
 * a click on the given screen started. Phone.waitFor is given a condition the app reaches only
 * asynchronously, such as a filled list or a shown dot.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.ui.activity.InviteRecordActivity;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.MineTaskActivity;
import com.ixrodex.incent.ui.activity.NewTaskActivity;
import com.ixrodex.incent.ui.activity.PointExchangeActivity;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.activity.PointChangeRecordActivity;
import com.ixrodex.incent.ui.activity.PointExchangeRecordActivity;
import com.ixrodex.incent.ui.activity.QaActivity;
import com.ixrodex.incent.ui.activity.UserFeedbackActivity;
import com.ixrodex.incent.ui.activity.UserInfoActivity;
import com.ixrodex.incent.ui.widget.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    Phone.setUp();
    // The cast holds because the launched intent names MainActivity directly.
    main = (MainActivity) Phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
  }

  @Test
  public void aTabClickSwitchesThePageAndTheQaDotShows() throws Exception {
    ((RadioButton) main.findViewById(R.id.tab_mine)).performClick();
    // Index 2 of the pager is the page the mine tab selects, and the check pairs that page with
    // the tab's checked state.
    assertEquals(2, ((CustomViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    assertTrue(((RadioButton) main.findViewById(R.id.tab_mine)).isChecked());
    // The dot's visibility is awaited rather than asserted at once, because it depends on data
    // that arrives after the click.
    Phone.waitFor(() -> main.findViewById(R.id.view_point).getVisibility() == View.VISIBLE);
  }

  @Test
  public void eachEntryOfTheMineTabOpensItsScreen() throws Exception {
    ((RadioButton) main.findViewById(R.id.tab_mine)).performClick();
    // Each row pairs a button id on the mine page with the activity class that clicking it must
    // start. main stays the launching screen throughout, so Phone.follow(main) checks each click
    // against what main started.
    Object[][] entries = {
        {R.id.user_info_btn, UserInfoActivity.class}, {R.id.point_record_btn, PointChangeRecordActivity.class},
        {R.id.invite_record_btn, InviteRecordActivity.class}, {R.id.exchange_record_btn, PointExchangeRecordActivity.class},
        {R.id.qa_btn, QaActivity.class}, {R.id.user_feedback_btn, UserFeedbackActivity.class}};
    for (Object[] entry : entries) {
      main.findViewById((Integer) entry[0]).performClick();
      Activity opened = Phone.follow(main);
      assertEquals(entry[1], opened.getClass());
    }
  }

  @Test
  public void theTasksTabOpensItsScreensAndATappedTask() throws Exception {
    // No tab is clicked first, so these three buttons are on the page shown at launch.
    Object[][] places = {{R.id.mine_task_btn, MineTaskActivity.class}, {R.id.new_task_btn, NewTaskActivity.class},
        {R.id.exchange_btn, PointExchangeActivity.class}};
    for (Object[] place : places) {
      main.findViewById((Integer) place[0]).performClick();
      assertEquals(place[1], Phone.follow(main).getClass());
    }
    ListView tasks = (ListView) main.findViewById(R.id.list_view);
    // The list fills asynchronously, and tapping position 0 before the adapter has a row would
    // open nothing.
    Phone.waitFor(() -> tasks.getAdapter().getCount() > 0);
    tasks.performItemClick(tasks.getChildAt(0), 0, 0);
    assertEquals(TaskDetailActivity.class, Phone.follow(main).getClass());
  }

  @Test
  public void backKeepsTheMainScreen() {
    // onKeyDown is called directly with a back-press event, and isFinishing staying false shows
    // that back does not close the main screen.
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse(main.isFinishing());
  }
}
