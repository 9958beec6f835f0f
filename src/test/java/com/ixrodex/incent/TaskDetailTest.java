/*
 * Takes tasks through their detail screen on a Robolectric phone against the test ApiServer:
 * downloading an app, uploading a screenshot, writing account details, using an app for a set
 * time, and the reward and next-day step that follow. Most tests enter through open, which
 * launches the app and taps the task on the tasks tab, keeping the detail screen in the detail
 * field that commit and the checks use. Others build TaskDetailActivity or TaskStepAdapter
 * directly to check one behaviour. Step rows are found by view tags built from a step id or a
 * position, and server state is read back through stepOf.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.reward.RewardTaskTimer;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.ui.activity.GetMarketUrlActivity;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.SplashActivity;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.adapter.TaskStepAdapter;
import com.ixrodex.incent.ui.dialog.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
  /** The phone's gallery: one picture, whose file path it tells. */
  public static class Gallery extends ContentProvider {
    /**
     * Shared by the test and the provider and set before each pick; a null path gives a row with
     * no file.
     */
    static String path;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // Whatever the query asks, it returns one row with only the data column, holding the path.
      MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
      cursor.addRow(new Object[]{path});
      return cursor;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  private ApiServer server;
  private TaskDetailActivity detail;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
  }

  /** Starts the app as a returning user, takes the task on the tasks tab and returns its detail. */
  private TaskDetailActivity open(String taskId) throws Exception {
    // Marks the app as installed, so the splash launch ends on MainActivity, as the cast requires.
    PrefUtils.saveString("AppInstall", "1");
    MainActivity main = (MainActivity) Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    ListView list = (ListView) main.findViewById(R.id.list_view);
    // Waits for the task list from the server; at least seven tasks must be there before the
    // search.
    Phone.waitFor(() -> list.getAdapter().getCount() >= 7);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Clicks every row whose task id matches; follow then takes the screen that the click
      // opened.
      if (taskId.equals(((IncentTask) list.getAdapter().getItem(i)).getTask_id())) list.performItemClick(null, i, i);
    }
    detail = (TaskDetailActivity) Phone.follow(main);
    ListView steps = (ListView) detail.findViewById(R.id.list_content);
    // Row views must exist before tests look them up by tag.
    Phone.waitFor(() -> steps.getAdapter() != null && steps.getChildCount() > 0);
    return detail;
  }

  private static String dialogText(android.app.Dialog dialog) {
    return ((TextView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
  }

  /** The status that a step's row shows. */
  private static String rowStatus(ListView steps, String stepId) {
    // A row's status text is tagged timeOut plus the step id; a row not on screen reads as empty,
    // so waits keep polling instead of failing.
    TextView status = (TextView) steps.findViewWithTag("timeOut" + stepId);
    return status == null ? "" : status.getText().toString();
  }

  private void commit() {
    detail.findViewById(R.id.text_commit).performClick();
  }


  @Test
  public void anAppIsDownloadedFromItsStepWithTheProgressOnThatRow() throws Exception {
    open("105");
    ListView steps = (ListView) detail.findViewById(R.id.list_content);
    // The progress row, tagged by position 0, and the step's write area both start hidden.
    assertEquals(View.GONE, steps.findViewWithTag("progressLayout0").getVisibility());
    assertEquals(View.GONE, steps.findViewWithTag("writeInfo1051").getVisibility());
    steps.findViewWithTag("stepButton1051").performClick();

    // The tracking link is resolved first; its page leads to no store, so the app's own file is got.
    Intent[] resolver = new Intent[1];
    // The first start that carries a url extra is the link resolver; starts before it are skipped.
    Phone.waitFor(() -> (resolver[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
        && resolver[0].hasExtra("url"));
    WebView web = (WebView) Robolectric.buildActivity(GetMarketUrlActivity.class, resolver[0]).setup().get().findViewById(R.id.webView);
    // Plays the resolver's page finishing; the 6 seconds idled next let its delayed follow-up run.
    shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/landing");
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    Intent[] install = new Intent[1];
    Phone.waitFor(() -> (install[0] = shadowOf(detail).getNextStartedActivity()) != null);
    // With no store found, the app is installed from its own file, as the package-archive type
    // shows.
    assertEquals("application/vnd.android.package-archive", install[0].getType());
    // The row at position 0 then shows its progress, with the finished-download text.
    Phone.waitFor(() -> steps.findViewWithTag("progressLayout0").getVisibility() == View.VISIBLE
        && detail.getString(R.string.text_finish_download).equals(((TextView) steps.findViewWithTag("textView0")).getText().toString()));
  }

  @Test
  public void aScreenshotStepIsCommittedOnlyAfterItsUpload() throws Exception {
    open("102");
    assertEquals("Share a screenshot", ((TextView) detail.findViewById(R.id.text_task_title)).getText().toString());

    commit();
    // Committing before any upload is refused.
    assertEquals(detail.getString(R.string.text_upload_first), ShadowToast.getTextOfLatestToast());

    // A picture whose file the gallery doesn't tell is not taken.
    Uri picked = Uri.parse("content://gallery/images/7");
    // Registers the Gallery under the authority of the picked content URI, so the app's query
    // reaches it.
    Robolectric.buildContentProvider(Gallery.class).create("gallery");
    // The upload control is the second child next to the picture view tagged for step 1021, slot
    // 0.
    View upload = ((LinearLayout) detail.findViewById(R.id.list_content).findViewWithTag("picImg10210").getParent()).getChildAt(1);
    Gallery.path = null;
    upload.performClick();
    // The pick result arrives, but the gallery tells no path, so nothing is uploaded and commit is
    // refused again.
    shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
    commit();
    assertEquals(detail.getString(R.string.text_upload_first), ShadowToast.getTextOfLatestToast());

    // The gallery hands back a picture.
    File picture = File.createTempFile("shot", ".png");
    // A small nonempty file for the upload to send.
    try (FileOutputStream out = new FileOutputStream(picture)) {
      out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }
    Gallery.path = picture.getAbsolutePath();
    upload.performClick();
    ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    // The upload must be stored on the server under an uploads path before the commit.
    Phone.waitFor(() -> server.stepOf("102", "1021").has("img_url")
        && server.stepOf("102", "1021").get("img_url").getAsString().startsWith("/uploads/"));

    commit();
    // Commit moves the step to status 20, waiting for its reward.
    Phone.waitFor(() -> "20".equals(server.stepOf("102", "1021").get("status").getAsString()));
    // The reward entry is kept for the reward timer, and the wait dialog tells of it.
    Phone.waitFor(() -> detail.getSharedPreferences("rewardTask", 0).getString("rewardTask", "").contains("\"taskStepId\":\"1021\""));
    // The latest dialog is the wait-for-reward message.
    assertEquals(detail.getString(R.string.text_wait_reward_finish), dialogText(ShadowDialog.getLatestDialog()));
    // Paid, the task reads so.
    new RewardTaskTimer(detail).run();
    // After the timer pays the step, the task's button reads Paid.
    Phone.waitFor(() -> "Paid".equals(((TextView) detail.findViewById(R.id.task_accept_btn)).getText().toString()));
  }

  @Test
  public void aTaskWithoutStepsStartsWithNoStepToComplete() throws Exception {
    TaskDetailActivity screen = Robolectric.buildActivity(TaskDetailActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("taskId", "105")).setup().get();
    IncentMineTask task = new IncentMineTask();
    task.setTask_id("105");
    task.setStep_detail(new ArrayList<>());
    // Showing a task with an empty step list and starting it must launch no step's activity.
    screen.showTaskDetail(task);
    screen.handleTaskStart();
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void aRecycledStepRowShowsOnlyItsOwnButtonAndPictures() throws Exception {
    TaskDetailActivity screen = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
    String pictures = server.baseUrl() + "uploads/";
    // Type 4 with an account written, type 5 with two pictures, type 1 with one; pictures are
    // given as comma-separated URLs.
    TaskStepDetail written = step("91", 4, null);
    written.setAccount("ann");
    IncentMineTask task = new IncentMineTask();
    task.setStep_detail(new ArrayList<>(Arrays.asList(written,
        step("92", 5, pictures + "a.png," + pictures + "b.png"), step("93", 1, pictures + "c.png"))));
    TaskStepAdapter adapter = new TaskStepAdapter(screen, task);
    adapter.updateSteps(task.getStep_detail(), 0);
    ViewGroup list = (ViewGroup) screen.findViewById(R.id.list_content);
    // Later getView calls pass this same row back in, as a ListView recycles it, so whatever the
    // previous step left on it must be reset.
    View row = adapter.getView(0, null, list);
    // The written account step shows no step button.
    assertEquals(View.GONE, row.findViewById(R.id.text_step_button).getVisibility());
    adapter.getView(1, row, list);
    assertEquals(View.VISIBLE, row.findViewById(R.id.text_step_button).getVisibility());
    // The type 5 step shows its button again and hides the write area.
    assertEquals(View.GONE, row.findViewById(R.id.layout_write_info).getVisibility());
    adapter.getView(2, row, list);
    ViewGroup lines = (ViewGroup) row.findViewById(R.id.layout_upload);
    // One picture line for the single picture, not the two left from the previous step.
    assertEquals(1, lines.getChildCount());
    ((ViewGroup) lines.getChildAt(0)).getChildAt(0).performClick();
    // Tapping the picture opens a viewer with that picture's URL.
    assertEquals(pictures + "c.png", shadowOf(screen).getNextStartedActivity().getStringExtra("picUrl"));
  }

  private static TaskStepDetail step(String id, int type, String pictures) {
    // Builds a bare step; pictures may be null for a step with none.
    TaskStepDetail step = new TaskStepDetail();
    step.setId(id);
    step.setType(type);
    step.setImg_url(pictures);
    return step;
  }

  @Test
  public void anAccountStepIsCommittedOnlyAfterTheDetailsAreWritten() throws Exception {
    open("106");
    commit();
    // Committing before any details are written is refused.
    assertEquals(detail.getString(R.string.text_write_first), ShadowToast.getTextOfLatestToast());

    // The step button opens a dialog whose column holds the account field, a second field, then
    // the confirm button.
    detail.findViewById(R.id.list_content).findViewWithTag("stepButton1061").performClick();
    android.app.Dialog write = ShadowDialog.getLatestDialog();
    LinearLayout column = (LinearLayout) ((ViewGroup) write.findViewById(android.R.id.content)).getChildAt(0);
    ((EditText) column.getChildAt(0)).setText("ann@bank");
    ((EditText) column.getChildAt(1)).setText("secret");
    column.getChildAt(2).performClick();
    // Written again under another account: that one is sent.
    detail.findViewById(R.id.list_content).findViewWithTag("update1061").performClick();
    column = (LinearLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    ((EditText) column.getChildAt(0)).setText("ann@newbank");
    // Only the account is changed; confirming replaces the details written before.
    column.getChildAt(2).performClick();
    commit();

    Phone.waitFor(() -> "20".equals(server.stepOf("106", "1061").get("status").getAsString()));
    // The server keeps the account written last in the step's image field.
    assertEquals("ann@newbank", server.stepOf("106", "1061").get("image").getAsString());
  }

  @Test
  @Config(qualifiers = "h800dp") // a phone tall enough to show both of the task's steps
  public void anAppStepIsCommittedOnlyAfterTheAppWasUsedThreeMinutes() throws Exception {
    open("101");
    // Installed, with a screen to launch.
    PackageInfo notes = new PackageInfo();
    notes.packageName = "com.example.notes";
    shadowOf(detail.getPackageManager()).installPackage(notes);
    // A launcher entry for the installed package, so opening the app resolves to a screen.
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = "com.example.notes";
    launcher.activityInfo.name = "com.example.notes.Main";
    shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"), launcher);

    commit();
    // Before the app has been used, commit is refused as unfinished.
    assertEquals(detail.getString(R.string.task_no_finish_task), ShadowToast.getTextOfLatestToast());

    detail.findViewById(R.id.text_open).performClick();
    // Waits for the installed app's launch, which may name it by component or only by package.
    Phone.waitFor(() -> {
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      return next != null && "com.example.notes".equals(next.getComponent() == null ? next.getPackage() : next.getComponent().getPackageName());
    });
    // Four minutes on the main looper, more than the three the step asks for.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
    TaskManager.getInstance().saveAppUsageTime(); // as the screen does when the user comes back

    // The commit button must be laid out, which the taller screen ensures.
    assertTrue(detail.findViewById(R.id.text_commit).getWidth() > 0);
    commit();
    Phone.waitFor(() -> "20".equals(server.stepOf("101", "1011").get("status").getAsString()));

    // Paid, the next day's step comes untaken; the task, opened again, takes it only on its day.
    Phone.waitFor(() -> detail.getSharedPreferences("rewardTask", 0).getString("rewardTask", "").contains("\"taskStepId\":\"1011\""));
    // Paying step 1011 adds step 1012 on the server.
    new RewardTaskTimer(detail).run();
    Phone.waitFor(() -> server.stepOf("101", "1012") != null);
    // A new detail screen is needed to load the added step.
    TaskDetailActivity again = (TaskDetailActivity) Phone.launch(new Intent(detail, TaskDetailActivity.class).putExtra("taskId", "101"));
    ListView steps = (ListView) again.findViewById(R.id.list_content);
    // The next step shows as not begun until its day comes.
    Phone.waitFor(() -> rowStatus(steps, "1012").equals(detail.getString(R.string.text_no_begin_task)));
    steps.findViewWithTag("stepButton1012").performClick();
    Phone.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof MessageDialog && dialog.isShowing()
        && detail.getString(R.string.text_no_begin_task).equals(dialogText(dialog))));
    // Tapped early, it shows the not-begun message and stays untaken at status 0.
    assertEquals("0", server.stepOf("101", "1012").get("status").getAsString());
    // After a day on the main looper's clock, the row offers to start the step, and tapping it
    // takes it, at status 10.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofDays(1));
    Phone.waitFor(() -> rowStatus(steps, "1012").equals(detail.getString(R.string.text_start_task)));
    steps.findViewWithTag("stepButton1012").performClick();
    Phone.waitFor(() -> "10".equals(server.stepOf("101", "1012").get("status").getAsString()));
  }
}
