/*
 * End-to-end start-up tests on the Robolectric phone. Each test resets the local ApiServer through
 * Phone.setUp, then drives the splash, a deep link, the instance id service or the event batcher.
 * It checks both what the app shows or stores and what the server received, polling asynchronous
 * results with Phone.waitFor.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.service.FCMInstalceIdService;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.SchemeActivity;
import com.ixrodex.incent.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  private ApiServer server;
  private Context app;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    app = RuntimeEnvironment.getApplication();
  }

  private Intent launcher() {
    return new Intent(app, SplashActivity.class);
  }

  @Test
  public void aReturningUserGoesFromTheSplashToTheTasksTab() throws Exception {
    // With AppInstall set, the splash goes straight to the main screen; without it, as in the next
    // tests, the splash shows the guide.
    PrefUtils.saveString("AppInstall", "1");
    Activity top = Phone.launch(launcher());

    assertTrue(top instanceof MainActivity);
    ListView tasks = (ListView) top.findViewById(R.id.list_view);
    // The task list fills from the server after the screen opens, so its size is polled before its
    // text is read.
    Phone.waitFor(() -> tasks.getAdapter().getCount() > 0);
    assertTrue(Phone.visibleTexts(top).contains("Try Notes"));
  }

  @Test
  public void theGuideBindsAnInviteCodeThenOpensTheMainScreen() throws Exception {
    Activity splash = Phone.launch(launcher());
    assertEquals(View.VISIBLE, splash.findViewById(R.id.guide_layout).getVisibility());

    ((EditText) splash.findViewById(R.id.invite_code_edit)).setText("U20002");
    // The click starts a bind, and the splash opens the main screen afterwards, so follow picks
    // that screen up from the splash.
    splash.findViewById(R.id.bind_btn).performClick();
    Activity top = Phone.follow(splash);

    assertEquals("U20002", server.getBoundCode());
    assertEquals(app.getString(R.string.bind_invite_code_success), ShadowToast.getTextOfLatestToast());
    assertTrue(top instanceof MainActivity);
  }

  @Test
  public void skippingTheGuideOpensTheMainScreen() throws Exception {
    Activity splash = Phone.launch(launcher());
    splash.findViewById(R.id.skip_btn).performClick();
    Activity top = Phone.follow(splash);

    assertTrue(top instanceof MainActivity);
    assertNotNull(PrefUtils.getStringOrNull("SplashInviteCancel"));
    // After the server's reset no code is bound, so an empty code proves that skipping sent no
    // bind.
    assertEquals("", server.getBoundCode());
  }

  @Test
  public void aDeepLinkKeepsItsChannelBindsTheInviterAndOpensTheSplash() throws Exception {
    // The link carries three channel parameters; the test expects the value under ~channel to win
    // over channel and app_channel.
    Intent link = new Intent(Intent.ACTION_VIEW,
        Uri.parse("incent://open?userid=U30003&app_channel=web&channel=mail&~channel=friend"));
    link.setClass(app, SchemeActivity.class);
    Activity top = Phone.launch(link);

    Phone.waitFor(() -> "U30003".equals(server.getBoundCode()));
    assertEquals("friend", app.getSharedPreferences("app_channel", Context.MODE_PRIVATE).getString("app_channel", null));
    // Either screen is accepted, because which one is on top when follow settles is not what this
    // test checks.
    assertTrue(top instanceof SplashActivity || top instanceof MainActivity);
  }

  @Test
  public void aDeepLinkWithOneChannelKeepsItAndBindsTheInviter() throws Exception {
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("incent://open?userid=U30003&app_channel=web"));
    link.setClass(app, SchemeActivity.class);
    Phone.launch(link);
    Phone.waitFor(() -> "U30003".equals(server.getBoundCode()));
    // With only app_channel present, its value is the one kept.
    assertEquals("web", app.getSharedPreferences("app_channel", Context.MODE_PRIVATE).getString("app_channel", null));
  }

  @Test
  public void theInstanceIdServiceKeepsTheTokenAndReportsTheInstalledApps() throws Exception {
    // startCommand(0, 1) passes no flags and start id 1, as a first start would.
    Robolectric.buildService(FCMInstalceIdService.class).create().startCommand(0, 1);
    assertNotNull(app.getSharedPreferences("gpToken", Context.MODE_PRIVATE).getString("token", null));
    Phone.waitFor(() -> server.reports.containsKey("/apps/report"));
  }

  @Test
  public void queuedEventsReachTheServerInOneBatch() throws Exception {
    EventBatcher.getInstance().flush(); // what earlier screens queued goes first
    for (int i = 0; i < 10; i++) {
      EventBatcher.getInstance().queueEvent(new AnalyticsEvent("tab-invite", "" + i));
    }
    // Ten queued events fill a batch, which is sent at once.
    Phone.waitFor(() -> countActions("tab-invite") == 10);
  }

  private int countActions(String action) {
    // reports maps a request path to the JSON array the server received. A path never reported
    // gives null, which counts as zero.
    JsonArray sent = server.reports.get("/log/action");
    int count = 0;
    for (int i = 0; sent != null && i < sent.size(); i++) {
      if (action.equals(sent.get(i).getAsJsonObject().get("action").getAsString())) count++;
    }
    return count;
  }
}
