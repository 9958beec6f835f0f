/*
 * Exercises the resolver that turns tracking links into store links, plus offer upload, task-row
 * binding, a rewarded video, an app download and a full-screen picture, all against the server
 * returned by Phone.setUp. Resolution runs through GetMarketUrlActivity: the resolver starts it,
 * the test builds it from the started intent and drives its WebViewClient by hand. Results reach
 * the callback only after the main looper is idled. Offer tests share the on-device offer store,
 * so they empty it first, and timing checks wait on elapsed wall-clock time through Phone.waitFor.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.mobvista.msdk.out.MVRewardVideoHandler;

import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.OfferModel;
import com.ixrodex.incent.reward.OfferDbHelper;
import com.ixrodex.incent.presenter2.HomePresenter;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.task.TaskManager;
import com.ixrodex.incent.ui.adapter.TaskAdapter;
import com.ixrodex.incent.ui.fragment.TaskListFragment;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.task.Downloader;
import com.ixrodex.incent.task.MarketUrlResolver;
import com.ixrodex.incent.ui.activity.GetMarketUrlActivity;
import com.ixrodex.incent.ui.activity.ImageActivity;
import com.ixrodex.incent.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketAndOffersTest {
  private ApiServer server;
  private Context app;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    app = RuntimeEnvironment.getApplication();
  }

  /** Asks the resolver for a link and returns the WebView screen that it opened for it. */
  private WebView resolve(String url, List<String> results) {
    // results collects every value the resolver hands back, including null, so a caller can tell
    // no answer yet from an answer of nothing.
    MarketUrlResolver.getInstance().resolveUrl(url, results::add);
    // The resolver must already have started the activity when resolveUrl returns; otherwise
    // getNextStartedActivity yields null and reading its component throws.
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(GetMarketUrlActivity.class.getName(), opened.getComponent().getClassName());
    // setup() runs the activity through create, start and resume, which is where its WebView and
    // client get set up.
    GetMarketUrlActivity screen = Robolectric.buildActivity(GetMarketUrlActivity.class, opened).setup().get();
    return (WebView) screen.findViewById(R.id.webView);
  }

  @Test
  public void aTrackingLinkResolvesToItsStoreLink() {
    List<String> results = new ArrayList<>();
    WebView web = resolve("http://127.0.0.1/track?task=101", results);
    WebViewClient client = shadowOf(web).getWebViewClient();
    // A store page that is no app's page is no store link: the page goes on.
    client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/developer?id=Example");
    // The callback is delivered through the main looper, so the queue is idled before results is
    // read; idling here also shows that the developer page produced nothing.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(results.isEmpty());
    client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.example.notes");
    shadowOf(Looper.getMainLooper()).idle();
    // The details page's id parameter, here com.example.notes, is carried into a market scheme
    // link.
    assertEquals("market://details?id=com.example.notes", results.get(0));
  }

  @Test
  public void aTaskWhoseLinkLeadsToTheStoreOpensTheStore() throws Exception {
    TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
    IncentMineTask task = new IncentMineTask();
    task.setClick_url("http://127.0.0.1/track?task=store");
    task.setPreview_url(server.baseUrl() + "download/notes");
    task.setStep_detail(new ArrayList<>());
    // openTaskDetail starts the resolver activity for the click url. The resolved store link is
    // then opened from the detail screen, which is why the final intent is read from detail and
    // not from the application.
    TaskManager.getInstance().openTaskDetail(task, detail);
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    WebView web = (WebView) Robolectric.buildActivity(GetMarketUrlActivity.class, opened).setup().get().findViewById(R.id.webView);
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.example.notes");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("market://details?id=com.example.notes", shadowOf(detail).getNextStartedActivity().getDataString());
  }

  @Test
  public void theTasksTrackingLinksAreQueuedToResolve() throws Exception {
    MainActivity main = (MainActivity) Phone.launch(new Intent(app, MainActivity.class));
    // Seven or more rows means the task list arrived from the server, and loading it queues each
    // task's tracking link with the resolver.
    Phone.waitFor(() -> ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount() >= 7);
    assertTrue(MarketUrlResolver.getInstance().nextUnresolvedUrl().startsWith("http://127.0.0.1/track?task="));
  }

  @Test
  public void aLinkThatLeadsToNoStoreResolvesToNothingAfterFiveSeconds() {
    List<String> results = new ArrayList<>();
    WebView web = resolve("http://127.0.0.1/track?task=105", results);
    // A finished page that is no store link starts a wait for a later store link instead of a
    // result.
    shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/landing");
    // Four seconds in, nothing has been delivered; two more seconds, six in all, bring exactly one
    // null result, so the timeout falls between four and six seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertTrue(results.isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(1, results.size());
    assertNull(results.get(0));
  }

  @Test
  public void keptOffersAreUploadedAndTheGuideOnesGo() throws Exception {
    // Status runs over 0, 1 and 2, which empties every status this test reads.
    for (int status = 0; status <= 2; status++) { // the offer store outlives a test
      OfferDbHelper.deleteOffers(app, OfferDbHelper.queryOffersByStatus(app, status));
    }
    OfferModel guide = new OfferModel();
    guide.setCampaign_id("guide-1");
    // Status 1 marks the saved guide offer, and the test expects status 1 rows to leave the store
    // once they are uploaded.
    guide.setStatus(1);
    OfferDbHelper.saveOffer(guide, app);
    // The tasks tab keeps the server's new offers (status 0), and sends what it keeps.
    Phone.launch(new Intent(app, MainActivity.class));
    Phone.waitFor(() -> !OfferDbHelper.queryOffersByStatus(app, 0).isEmpty());
    // The second launch comes only after the first has stored status 0 offers, and the upload
    // checks that follow are made against it.
    MainActivity main = (MainActivity) Phone.launch(new Intent(app, MainActivity.class));

    // server.reports maps an endpoint path to what was posted to it, and the quoted campaign id in
    // that text shows the offer was sent.
    Phone.waitFor(() -> server.reports.get("/offer/upload").toString().contains("\"c-1\""));
    Phone.waitFor(() -> OfferDbHelper.queryOffersByStatus(app, 1).isEmpty());
    assertTrue(server.reports.get("/offer/upload").toString().contains("\"guide-1\""));
    // Asked twice, the tab's presenter sends what it keeps once.
    guide.setCampaign_id("guide-2");
    OfferDbHelper.saveOffer(guide, app);
    HomePresenter presenter = null;
    // The presenter is built here, on the TaskListFragment found among the activity's fragments,
    // rather than taken from the tab.
    for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
      if (tab instanceof TaskListFragment) presenter = new HomePresenter((TaskListFragment) tab);
    }
    presenter.uploadOffers();
    Phone.waitFor(() -> server.reports.get("/offer/upload").toString().contains("\"guide-2\"")
        && OfferDbHelper.queryOffersByStatus(app, 1).isEmpty());
    presenter.uploadOffers();
    long asked = System.currentTimeMillis();
    Phone.waitFor(() -> System.currentTimeMillis() - asked > 1500);
    // Splitting on the quoted id gives one more piece than the id occurs, so a length of 2 after
    // waiting 1.5 s means guide-2 was sent exactly once despite the second uploadOffers call.
    assertEquals(2, server.reports.get("/offer/upload").toString().split("\"guide-2\"").length);
  }

  @Test
  public void aTaskRowRecycledFromAVideoShowsOnlyItsOwnTask() throws Exception {
    Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    ListView list = new ListView(screen);
    screen.setContentView(list);
    TaskAdapter adapter = new TaskAdapter(screen, list);
    // The handler is subclassed so that isReady always reports false, which keeps the video row in
    // its loading state.
    adapter.setRewardVideoHandler(new MVRewardVideoHandler(screen, "unit") {
      @Override
      public boolean isReady() { // no video comes
        return false;
      }
    });
    // A type 5 row worth 20 points is shown first, and after 3.5 s it still shows the loading text
    // with its points hidden.
    show(adapter, list, row(5, 20));
    long shown = System.currentTimeMillis();
    Phone.waitFor(() -> System.currentTimeMillis() - shown > 3500);
    // This row view is kept and checked again below. show attaches the adapter only once, so later
    // tasks are bound into this same view, and the checks prove that state set for the video row
    // does not linger.
    View row = list.getChildAt(0);
    assertEquals(View.VISIBLE, row.findViewById(R.id.text_loading).getVisibility());
    assertEquals(View.GONE, row.findViewById(R.id.text_task_point).getVisibility());

    // Rebound to a type 1 task worth 30 points with country US, the row drops the loading text
    // within 1.5 s and shows the timeout and "+30".
    show(adapter, list, row(1, 30, "US"));
    long bound = System.currentTimeMillis();
    Phone.waitFor(() -> System.currentTimeMillis() - bound > 1500);
    assertEquals(View.GONE, row.findViewById(R.id.text_loading).getVisibility());
    assertEquals(View.VISIBLE, row.findViewById(R.id.text_time_out).getVisibility());
    assertEquals("+30", ((TextView) row.findViewById(R.id.text_task_point)).getText().toString());
    assertEquals(View.VISIBLE, row.findViewById(R.id.text_task_point).getVisibility());

    // Zero points hide the point text, and a task with null country codes leaves the country text
    // empty; clicking it then leaves the latest toast text empty.
    show(adapter, list, row(1, 0));
    assertEquals(View.GONE, row.findViewById(R.id.text_task_point).getVisibility());
    assertEquals("", ((TextView) row.findViewById(R.id.text_country)).getText().toString());
    row.findViewById(R.id.text_country).performClick();
    assertEquals("", ShadowToast.getTextOfLatestToast());
  }

  /**
   * Counter that gives each task built by row() its own id: row0, row1 and so on.
   */
  private static int rows;

  /**
   * Tasks built here always have five remaining, and an empty countries varargs becomes null
   * rather than an empty array.
   */
  private static IncentTask row(int type, int points, String... countries) {
    IncentTask task = new IncentTask();
    task.setTask_id("row" + rows++);
    task.setType(type);
    task.setPoint(points);
    task.setTask_remain(5);
    task.setCountry_code(countries.length == 0 ? null : countries);
    return task;
  }

  /**
   * Replaces the adapter's contents with one task, attaches the adapter only on first use, and
   * idles the main looper so the list has laid out its row before the caller reads it.
   */
  private static void show(TaskAdapter adapter, ListView list, IncentTask task) {
    adapter.clear();
    adapter.addTasks(Collections.singletonList(task));
    if (list.getAdapter() == null) list.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aWatchedVideoIsReportedAndPaid() throws Exception {
    MainActivity main = (MainActivity) Phone.launch(new Intent(app, MainActivity.class));
    ListView list = (ListView) main.findViewById(R.id.list_view);
    Phone.waitFor(() -> list.getAdapter().getCount() >= 7);
    // Scans from position 0 for the first type 5 task; the loop relies on one being among the
    // loaded rows.
    int video = 0;
    while (((IncentTask) list.getAdapter().getItem(video)).getType() != 5) video++;
    // The video row, once shown, asks the ad SDK until it has a video ready.
    list.setSelection(video);
    long asked = System.currentTimeMillis();
    Phone.waitFor(() -> System.currentTimeMillis() - asked > 4500);
    list.performItemClick(null, video, video);
    // The click plays the ready video, and the server's coin reaching 20 shows the watch was
    // reported and paid.
    Phone.waitFor(() -> server.getCoin() == 20);
  }

  @Test
  public void anAppIsDownloadedWithItsProgressAndOfferedForInstall() throws Exception {
    android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    // The downloader needs an activity to start the install screen from, so the install intent is
    // read from that activity.
    Downloader.getInstance().attachActivity(screen);
    Downloader.getInstance().start(server.baseUrl() + "download/notes.apk");
    Intent[] install = new Intent[1];
    // The one-slot array lets the lambda keep the intent it finds, since a lambda cannot assign a
    // local variable.
    Phone.waitFor(() -> (install[0] = shadowOf(screen).getNextStartedActivity()) != null);
    assertEquals("application/vnd.android.package-archive", install[0].getType());
    boolean done = false;
    for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      // Any ACTION_DOWNLOAD broadcast with progress 100 counts; a broadcast lacking the extra
      // reads as 0 and does not count.
      done |= Downloader.ACTION_DOWNLOAD.equals(sent.getAction()) && sent.getIntExtra("progress", 0) == 100;
    }
    assertTrue(done);
  }

  @Test
  public void aPictureShowsFullScreenAndCloses() throws Exception {
    File picture = File.createTempFile("pic", ".png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    ImageActivity image = Robolectric.buildActivity(ImageActivity.class, new Intent(app, ImageActivity.class)
        .putExtra("picUrl", picture.getAbsolutePath()).putExtra("type", "local")).setup().get();
    Phone.waitFor(() -> ((ImageView) image.findViewById(R.id.img_pic)).getDrawable() != null);
    View pic = image.findViewById(R.id.img_pic);
    // Although the picture is only 4 by 4 pixels, it must be stretched to its parent's full width
    // and more than half of its height.
    assertEquals(((View) pic.getParent()).getWidth(), pic.getWidth());
    assertTrue(pic.getHeight() > ((View) pic.getParent()).getHeight() / 2);
    image.findViewById(R.id.img_close).performClick();
    assertTrue(image.isFinishing());
  }
}
