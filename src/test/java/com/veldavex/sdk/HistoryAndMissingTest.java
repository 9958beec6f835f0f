/*
 * Tests the SDK's balance history and its missing-reward form, both reached from an offer wall
 * that setUp asks the SDK to open from a plain host activity against a local ApiServer. history
 * goes from the wall's balance button to UserInfoActivity, and missingForm taps the missing button
 * on the first history row. attach feeds the form a generated PNG through a faked gallery result.
 * The tests check the rows' order and text, check that submit is enabled only with a valid email,
 * a description and one to three images, and check what the form posts to /sdk/support.
 */
package com.veldavex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.start.SdkHost;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.ui.activity.MissingActivity;
import com.veldavex.sdk.ui.activity.UserInfoActivity;
import com.veldavex.sdk.ui.activity.VeldaVexWallActivity;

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

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndMissingTest {
  /**
   * Read after a submit to see which requests the form sent.
   */
  private ApiServer server;
  private Activity host;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    // A plain Activity is enough as the host; SdkHost.open starts the SDK's wall from it.
    host = Robolectric.buildActivity(Activity.class).setup().get();
    SdkHost.open(host, AdFormat.OFFER_WALL);
  }

  private UserInfoActivity history() throws Exception {
    // Each step waits for its screen: opened waits for the started intent, and loaded waits for
    // the content view to show.
    VeldaVexWallActivity wall = Screens.opened(VeldaVexWallActivity.class);
    Screens.loaded(wall);
    wall.findViewById(R.id.user_info_btn).performClick();
    UserInfoActivity history = Screens.opened(UserInfoActivity.class);
    Screens.loaded(history);
    return history;
  }

  private MissingActivity missingForm() throws Exception {
    // Row 0 is the newest entry, Farm Days, so the form opens for that offer.
    Screens.row(history(), 0).findViewById(R.id.item_missing).performClick();
    return Screens.opened(MissingActivity.class);
  }

  /** Picks a new image file from the gallery and waits until the form shows it. */
  private void attach(MissingActivity form, String name) throws Exception {
    // The PNG is written to the app's cache directory so the Uri that is picked points at a real
    // file; the bitmap is a 20 by 20 ARGB image, compressed losslessly.
    File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(png)) {
      Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    LinearLayout images = form.findViewById(R.id.attached_images_layout);
    // The count is taken before picking so the wait below sees exactly one more thumbnail, however
    // many were attached before.
    int before = images.getChildCount();
    Thread.sleep(500); // past the form's debounce of the last tap
    form.findViewById(R.id.select_photo_btn).performClick();
    // The photo button must start an activity for result; its intent is taken from the shadow so
    // that this same request can be answered.
    Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    // Answers with RESULT_OK and the file's Uri, as a gallery would; the form then adds a
    // thumbnail, which is why the count is awaited.
    shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    Phone.waitFor(() -> images.getChildCount() == before + 1);
  }

  @Test
  public void theBalanceButtonShowsTheUsersEntriesNewestFirst() throws Exception {
    UserInfoActivity history = history();
    assertEquals("Your Coins", Screens.text(history, R.id.header_title));
    assertEquals("Coins", Screens.text(history, R.id.title_currency));
    // Row 0 is Farm Days and row 1 is Word Hunt, which shows the newest-first order.
    View newest = Screens.row(history, 0);
    assertEquals("Farm Days", ((TextView) newest.findViewById(R.id.item_name)).getText().toString());
    assertEquals("+200 Coins", ((TextView) newest.findViewById(R.id.item_amount)).getText().toString());
    assertEquals("Word Hunt", ((TextView) Screens.row(history, 1).findViewById(R.id.item_name)).getText().toString());
  }

  @Test
  public void theMissingFormSendsAValidRequestWithItsImages() throws Exception {
    MissingActivity form = missingForm();
    assertEquals("Missing Coins", Screens.text(form, R.id.header_title));
    assertEquals("Offer: Farm Days", Screens.text(form, R.id.offer_name));
    View submit = form.findViewById(R.id.submit);
    ((EditText) form.findViewById(R.id.email)).setText("ann@example.com");
    ((EditText) form.findViewById(R.id.description)).setText("Reached level 10, got nothing");
    // An email and a description alone leave submit disabled; at least one image is also needed.
    assertFalse(submit.isEnabled());
    attach(form, "proof.png");
    assertTrue(submit.isEnabled());

    // Waits out the debounce again, because the last tap was on the photo button.
    Thread.sleep(500);
    submit.performClick();
    Phone.waitFor(form::isFinishing);
    // The first body posted to /sdk/support; its images array lists the attached files by name.
    JsonObject sent = server.reports.get("/sdk/support").get(0).getAsJsonObject();
    assertEquals("ann@example.com", sent.get("email").getAsString());
    assertEquals("504", sent.get("offer_id").getAsString());
    assertEquals("10001", sent.get("sec_token").getAsString());
    assertEquals("proof.png", sent.getAsJsonArray("images").get(0).getAsString());
    assertEquals("Thanks, we will write to ann@example.com about offer 504", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theFormNeedsAValidEmailADescriptionAndOneToThreeImages() throws Exception {
    MissingActivity form = missingForm();
    View submit = form.findViewById(R.id.submit);
    EditText email = form.findViewById(R.id.email);
    attach(form, "a.png");
    // Without a dot after the domain, the email keeps submit disabled even though an image and a
    // description are present.
    email.setText("ann@example");
    ((EditText) form.findViewById(R.id.description)).setText("Nothing came");
    assertFalse(submit.isEnabled());
    email.setText("ann@example.com");
    assertTrue(submit.isEnabled());

    // Three attachments reach the limit, so a fourth tap on the photo button gets a toast instead
    // of the gallery.
    attach(form, "b.png");
    attach(form, "c.png");
    Thread.sleep(500);
    form.findViewById(R.id.select_photo_btn).performClick();
    assertEquals("You can attach at most three images", ShadowToast.getTextOfLatestToast());

    LinearLayout images = form.findViewById(R.id.attached_images_layout);
    // Removes the first thumbnail three times and waits each time for the count to drop, to 2,
    // then 1, then 0.
    for (int left = 2; left >= 0; left--) {
      images.getChildAt(0).findViewById(R.id.remove_image_btn).performClick();
      // Copied to a final local because a lambda cannot capture the changing loop variable.
      final int count = left;
      Phone.waitFor(() -> images.getChildCount() == count);
    }
    // With no images left the form is invalid again, even though the email and the description are
    // still valid.
    assertFalse(submit.isEnabled());
  }
}
