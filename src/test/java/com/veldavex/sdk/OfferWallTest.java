/*
 * Tests the SDK's offer wall in its offer and non-incent formats against a local ApiServer: what
 * it shows, the report it posts to /sdk/click when it opens, and what tapping an offer starts.
 * setUp clears the static advertising id and builds a plain host activity. open asks the SDK for a
 * format and returns the wall once its content view is visible. Further tests cover an empty
 * advertising id, a refused signature followed by a retry, an empty app id that finishes the wall
 * at once, and the broadcast sent when the wall closes.
 */
package com.veldavex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.start.SdkHost;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.ui.activity.VeldaVexWallActivity;
import com.veldavex.sdk.ui.activity.VideoActivity;
import com.veldavex.sdk.utils.AdvertisingConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
  private ApiServer server;
  private Activity host;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    // The field is static, so it is cleared here; every test then looks the id up again instead of
    // reusing one from an earlier test.
    AdvertisingConfig.advertisingId = null;
    host = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private VeldaVexWallActivity open(AdFormat format) throws Exception {
    SdkHost.open(host, format);
    VeldaVexWallActivity wall = Screens.opened(VeldaVexWallActivity.class);
    Screens.loaded(wall);
    return wall;
  }

  @Test
  public void theOfferWallShowsItsOffersAndOpensOneWithTheUsersTokenAndAdvertisingId() throws Exception {
    VeldaVexWallActivity wall = open(AdFormat.OFFER_WALL);
    assertEquals("Earn Coins", Screens.text(wall, R.id.header_title));
    assertEquals(View.VISIBLE, wall.findViewById(R.id.user_info_btn).getVisibility());
    // Two offers: row 0 opens a link and row 1 plays a video.
    assertEquals(2, ((ListView) wall.findViewById(R.id.offer_list)).getAdapter().getCount());
    assertEquals("+120 Coins", ((TextView) Screens.row(wall, 0).findViewById(R.id.offer_amount)).getText().toString());
    // Opening the wall is itself reported to /sdk/click, with the format and a JSON null offer_id.
    JsonObject opening = server.reports.get("/sdk/click").get(0).getAsJsonObject();
    assertEquals("OFFER_WALL", opening.get("ad_format").getAsString());
    assertTrue(opening.get("offer_id").isJsonNull());

    Screens.row(wall, 0).performClick();
    // The offer opens with ACTION_VIEW on its URL, with the user_id and gaid query values
    // appended.
    Intent link = Screens.started();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle&user_id=10001&gaid="
        + Phone.ADVERTISING_ID, link.getDataString());
  }

  @Test
  public void aVideoOfferOnTheOfferWallPlaysItsVideo() throws Exception {
    VeldaVexWallActivity wall = open(AdFormat.OFFER_WALL);
    // Tapping the video offer in row 1 starts VideoActivity with the Offer serialized in the offer
    // extra and the OFFER_WALL video type, not a link.
    Screens.row(wall, 1).performClick();
    Intent video = Screens.started();
    assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
    assertEquals(502, ((Offer) video.getSerializableExtra("offer")).getId());
    assertEquals(VideoActivity.VideoType.OFFER_WALL, video.getSerializableExtra("video_type"));
  }

  @Test
  public void theNonIncentWallLoadsItsOwnOffersWithoutBalanceOrRewards() throws Exception {
    VeldaVexWallActivity wall = open(AdFormat.NON_INCENT_WALL);
    assertEquals("Free apps", Screens.text(wall, R.id.header_title));
    // The non-incent wall hides the balance button and each row's amount.
    assertEquals(View.GONE, wall.findViewById(R.id.user_info_btn).getVisibility());
    View row = Screens.row(wall, 0);
    assertEquals("Weather Now", ((TextView) row.findViewById(R.id.offer_title)).getText().toString());
    assertEquals(View.GONE, row.findViewById(R.id.offer_amount).getVisibility());
    assertEquals("NON_INCENT_WALL", server.reports.get("/sdk/click").get(0).getAsJsonObject().get("ad_format").getAsString());
  }

  @Test
  public void withoutAnAdvertisingIdAnOfferDoesNotOpen() throws Exception {
    // The advertising_id secure setting is emptied before the wall opens; since setUp cleared the
    // cached id, no earlier value can be used.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "");
    VeldaVexWallActivity wall = open(AdFormat.OFFER_WALL);
    Screens.row(wall, 0).performClick();
    // The toast follows the id lookup, so the test waits for it, and afterwards no activity may
    // have been started.
    Phone.waitFor(() -> "Can't get advertising ID!".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void aRefusedLoadShowsItsErrorUntilRetryLoadsAndAMissingSessionClosesTheWall() throws Exception {
    SdkHost.open(host, AdFormat.OFFER_WALL);
    // The session is initialised again with a wrong secret after the open call, so the wall's
    // first load is refused and the server's message shows in the error view.
    SdkSession.getInstance().init(host, SdkHost.APP_ID, "wrong secret", SdkHost.USER_ID);
    VeldaVexWallActivity wall = Screens.opened(VeldaVexWallActivity.class);
    Phone.waitFor(() -> wall.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
    assertEquals("The request's signature doesn't match", Screens.text(wall, R.id.error_message));

    // Restoring the right secret before the retry lets the same wall load its two offers.
    SdkSession.getInstance().init(host, SdkHost.APP_ID, SdkHost.SECRET, SdkHost.USER_ID);
    wall.findViewById(R.id.error_retry_btn).performClick();
    Screens.loaded(wall);
    assertEquals(2, ((ListView) wall.findViewById(R.id.offer_list)).getAdapter().getCount());

    // With an empty app id, a freshly built wall finishes during setup instead of loading.
    SdkSession.getInstance().init(host, "", SdkHost.SECRET, SdkHost.USER_ID);
    Intent intent = new Intent(host, VeldaVexWallActivity.class).putExtra("bundle_offer_type", AdFormat.OFFER_WALL);
    assertTrue(Robolectric.buildActivity(VeldaVexWallActivity.class, intent).setup().get().isFinishing());
  }

  @Test
  public void closingTheWallTellsTheHost() throws Exception {
    VeldaVexWallActivity wall = open(AdFormat.OFFER_WALL);
    wall.findViewById(R.id.header_close_btn).performClick();
    assertTrue(wall.isFinishing());
    // Closing sends the host a broadcast with the CALLBACK_INTENT action and the callback type
    // OW_CLOSED.
    Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals("com.veldavex_video.sdk.CALLBACK_INTENT", callback.getAction());
    assertEquals("OW_CLOSED", callback.getStringExtra("com.veldavex.callback_type"));
  }
}
