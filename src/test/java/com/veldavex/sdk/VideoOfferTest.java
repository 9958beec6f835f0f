/*
 * Robolectric tests that drive VideoActivity for an offer parsed from JSON and check three things:
 * what the screen shows, which broadcasts it sends and what reaches the local ApiServer under
 * /sdk/. Each test gets a fresh server and an SDK session from setUp. It launches the screen
 * through play() and ends playback with end(), which fires the VideoView's completion listener
 * instead of playing a file. Reports to the server arrive asynchronously, so checks on
 * server.reports first wait on Phone.waitFor. Broadcasts are read straight from the shadow
 * application.
 */
package com.veldavex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.start.SdkHost;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.ui.activity.VideoActivity;
import com.veldavex.sdk.utils.AdvertisingConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoOfferTest {
  /**
   * The JSON is left unclosed on purpose: callers append fields such as ", \"auto_install\": true"
   * and play() adds the closing brace.
   */
  private static final String OFFER = "{\"id\": 502, \"title\": \"Tower Builder\", \"reward_amount\": 80, "
      + "\"link\": \"https://play.google.com/store/apps/details?id=com.example.tower\", "
      + "\"video_url\": \"http://127.0.0.1:9/tower.mp4\"";
  private ApiServer server;
  private Activity host;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    // advertisingId is a static field, so it is cleared here; otherwise a value left by an earlier
    // test in the same JVM would carry over into the link's gaid.
    AdvertisingConfig.advertisingId = null;
    host = Robolectric.buildActivity(Activity.class).setup().get();
    SdkSession.getInstance().init(host, SdkHost.APP_ID, SdkHost.SECRET, SdkHost.USER_ID);
  }

  private VideoActivity play(String offerJson, VideoActivity.VideoType type) throws Exception {
    VideoActivity.launch(host, new Gson().fromJson(offerJson + "}", Offer.class), SdkHost.USER_ID, type);
    return Screens.opened(VideoActivity.class);
  }

  private static void end(VideoActivity video) {
    // Robolectric's shadow hands back the listener that VideoActivity registered on its player,
    // and calling it stands for the end of playback, so no media is decoded.
    shadowOf((VideoView) video.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
  }

  private List<Intent> callbacks() {
    // Every broadcast sent on the application so far, in the order sent, so get(0) is the first
    // callback.
    return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
  }

  @Test
  public void aRewardedVideoAtItsEndTracksSendsFinishOpensTheInstallLinkAndPaysTheReward() throws Exception {
    VideoActivity video = play(OFFER, VideoActivity.VideoType.VIDEO_REWARDED);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
    assertEquals("Tower Builder", Screens.text(video, R.id.name));
    end(video);
    assertEquals(View.VISIBLE, video.findViewById(R.id.installLayout).getVisibility());
    assertEquals("VIDEO_REWARDED", callbacks().get(0).getStringExtra("com.veldavex.callback_type"));
    // The amount comes from the offer's reward_amount of 80; the default of 0 would show if the
    // extra were missing.
    assertEquals(80.0, callbacks().get(0).getDoubleExtra("VIDEO_REWARDED_AMOUNT", 0), 0);
    Phone.waitFor(() -> server.reports.containsKey("/sdk/click"));
    assertEquals("REWARDED_VIDEO", server.reports.get("/sdk/click").get(0).getAsJsonObject().get("ad_format").getAsString());
    assertEquals("502", server.reports.get("/sdk/click").get(0).getAsJsonObject().get("offer_id").getAsString());

    video.findViewById(R.id.installLayout).performClick();
    Intent link = Screens.started();
    // The offer's link already has a query, so the expected parameters follow with "&":
    // ...?id=com.example.tower becomes ...&user_id=10001&gaid=<advertising id>&playVideo=0.
    assertEquals("https://play.google.com/store/apps/details?id=com.example.tower&user_id=10001&gaid="
        + Phone.ADVERTISING_ID + "&playVideo=0", link.getDataString());
    assertTrue(video.isFinishing());
    Phone.waitFor(() -> server.reports.containsKey("/sdk/event"));
    assertEquals("finish_video", server.reports.get("/sdk/event").get(0).getAsJsonObject().get("event").getAsString());
  }

  @Test
  public void anAutoInstallOfferWallVideoOpensItsLinkAtTheEndWithoutAReward() throws Exception {
    // With auto_install and the offer-wall type, the end of the video alone is expected to open
    // the link, without a tap on the install layout.
    VideoActivity video = play(OFFER + ", \"auto_install\": true", VideoActivity.VideoType.OFFER_WALL);
    end(video);
    assertTrue(Screens.started().getDataString().startsWith("https://play.google.com/store/apps/details?id=com.example.tower"));
    assertTrue(callbacks().isEmpty());
    Phone.waitFor(() -> server.reports.containsKey("/sdk/click"));
    assertEquals("OFFER_WALL", server.reports.get("/sdk/click").get(0).getAsJsonObject().get("ad_format").getAsString());
  }

  @Test
  public void theVideoShowsItsBannerOrGifAndRestartsAndCloses() throws Exception {
    // The URL's extension picks the view: a .png goes to the banner image and a .gif to gif_view,
    // with the other one hidden.
    VideoActivity withImage = play(OFFER + ", \"banner_url\": \"http://127.0.0.1:9/banner.png\"", VideoActivity.VideoType.OFFER_WALL);
    assertEquals(View.VISIBLE, withImage.findViewById(R.id.banner).getVisibility());
    assertEquals(View.GONE, withImage.findViewById(R.id.gif_view).getVisibility());
    VideoActivity withGif = play(OFFER + ", \"banner_url\": \"http://127.0.0.1:9/banner.gif\"", VideoActivity.VideoType.OFFER_WALL);
    assertEquals(View.VISIBLE, withGif.findViewById(R.id.gif_view).getVisibility());
    assertEquals(View.GONE, withGif.findViewById(R.id.banner).getVisibility());

    VideoView player = withGif.findViewById(R.id.video_view);
    // Seeking away from the start first is what makes a position of 0 after the restart tap
    // meaningful.
    player.seekTo(5000);
    withGif.findViewById(R.id.restartBtn).performClick();
    assertEquals(0, player.getCurrentPosition());
    withGif.findViewById(R.id.closeBtn).performClick();
    assertTrue(withGif.isFinishing());

    // Offer 503 has no video_url. Screens.started() picks up the intent that launch() fired, and
    // the screen is built by hand so that its onCreate runs and refuses the offer.
    VideoActivity.launch(host, new Gson().fromJson("{\"id\": 503}", Offer.class), SdkHost.USER_ID, VideoActivity.VideoType.OFFER_WALL);
    // a screen that finishes in onCreate goes straight to onDestroy on a phone
    VideoActivity without = Robolectric.buildActivity(VideoActivity.class, Screens.started()).create().get();
    assertTrue(without.isFinishing());
    assertEquals("Error: empty video Url", ShadowToast.getTextOfLatestToast());
  }
}
