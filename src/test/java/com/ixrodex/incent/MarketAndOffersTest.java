package com.ixrodex.incent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.model.OfferModel;
import com.ixrodex.incent.reward.OfferDbHelper;
import com.ixrodex.incent.start.Phone;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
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
    MarketUrlResolver.getInstance().resolveUrl(url, results::add);
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(GetMarketUrlActivity.class.getName(), opened.getComponent().getClassName());
    GetMarketUrlActivity screen = Robolectric.buildActivity(GetMarketUrlActivity.class, opened).setup().get();
    return (WebView) screen.findViewById(R.id.webView);
  }

  @Test
  public void aTrackingLinkResolvesToItsStoreLink() {
    List<String> results = new ArrayList<>();
    WebView web = resolve("http://127.0.0.1/track?task=101", results);
    WebViewClient client = shadowOf(web).getWebViewClient();
    client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.example.notes");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("market://details?id=com.example.notes", results.get(0));
  }

  @Test
  public void theTasksTrackingLinksAreQueuedToResolve() throws Exception {
    MainActivity main = (MainActivity) Phone.launch(new Intent(app, MainActivity.class));
    Phone.waitFor(() -> ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount() >= 7);
    assertTrue(MarketUrlResolver.getInstance().nextUnresolvedUrl().startsWith("http://127.0.0.1/track?task="));
  }

  @Test
  public void aLinkThatLeadsToNoStoreResolvesToNothingAfterFiveSeconds() {
    List<String> results = new ArrayList<>();
    WebView web = resolve("http://127.0.0.1/track?task=105", results);
    shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/landing");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertTrue(results.isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(1, results.size());
    assertNull(results.get(0));
  }

  @Test
  public void keptOffersAreUploadedAndTheGuideOnesGo() throws Exception {
    for (int status = 0; status <= 2; status++) { // the offer store outlives a test
      OfferDbHelper.deleteOffers(app, OfferDbHelper.queryOffersByStatus(app, status));
    }
    OfferModel guide = new OfferModel();
    guide.setCampaign_id("guide-1");
    guide.setStatus(1);
    OfferDbHelper.saveOffer(guide, app);
    // The tasks tab keeps the server's new offers (status 0), and sends what it keeps.
    Phone.launch(new Intent(app, MainActivity.class));
    Phone.waitFor(() -> !OfferDbHelper.queryOffersByStatus(app, 0).isEmpty());
    Phone.launch(new Intent(app, MainActivity.class));

    Phone.waitFor(() -> server.reports.get("/offer/upload").toString().contains("\"c-1\""));
    Phone.waitFor(() -> OfferDbHelper.queryOffersByStatus(app, 1).isEmpty());
    assertTrue(server.reports.get("/offer/upload").toString().contains("\"guide-1\""));
  }

  @Test
  public void aWatchedVideoIsReportedAndPaid() throws Exception {
    MainActivity main = (MainActivity) Phone.launch(new Intent(app, MainActivity.class));
    ListView list = (ListView) main.findViewById(R.id.list_view);
    Phone.waitFor(() -> list.getAdapter().getCount() >= 7);
    int video = 0;
    while (((IncentTask) list.getAdapter().getItem(video)).getType() != 5) video++;
    // The video row, once shown, asks the ad SDK until it has a video ready.
    list.setSelection(video);
    long asked = System.currentTimeMillis();
    Phone.waitFor(() -> System.currentTimeMillis() - asked > 4500);
    list.performItemClick(null, video, video);
    Phone.waitFor(() -> server.getCoin() == 20);
  }

  @Test
  public void anAppIsDownloadedWithItsProgressAndOfferedForInstall() throws Exception {
    android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    Downloader.getInstance().attachActivity(screen);
    Downloader.getInstance().start(server.baseUrl() + "download/notes.apk");
    Intent[] install = new Intent[1];
    Phone.waitFor(() -> (install[0] = shadowOf(screen).getNextStartedActivity()) != null);
    assertEquals("application/vnd.android.package-archive", install[0].getType());
    boolean done = false;
    for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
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
    assertEquals(((View) pic.getParent()).getWidth(), pic.getWidth());
    assertTrue(pic.getHeight() > ((View) pic.getParent()).getHeight() / 2);
    image.findViewById(R.id.img_close).performClick();
    assertTrue(image.isFinishing());
  }
}
