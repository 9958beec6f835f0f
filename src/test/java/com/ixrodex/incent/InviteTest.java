/*
 * Tests the invite flow on the Robolectric phone. setUp resets the server, marks a returning user
 * so the splash leads to MainActivity, switches to the second tab and waits for its stats. Each
 * test then clicks through one part of that tab and checks shared intents, the clipboard, decoded
 * QR pixels, the record tabs and the main screen's handling of a new intent.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.task.InviteManager;
import com.ixrodex.incent.ui.activity.InviteActivity;
import com.ixrodex.incent.ui.activity.InviteCodeActivity;
import com.ixrodex.incent.ui.activity.InviteRecordActivity;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.SplashActivity;
import com.ixrodex.incent.ui.adapter.TabPagerAdapter;
import com.ixrodex.incent.ui.widget.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
  private Context app;
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    Phone.setUp();
    app = RuntimeEnvironment.getApplication();
    // Skips the guide, so launch ends on MainActivity and the cast holds.
    PrefUtils.saveString("AppInstall", "1");
    main = (MainActivity) Phone.launch(new Intent(app, SplashActivity.class));
    ((RadioButton) ((RadioGroup) main.findViewById(R.id.tab_layout)).getChildAt(1)).performClick();
    // Tab index 1 is the invite tab; its stats load from the server, so the stats line is awaited
    // before any test starts.
    Phone.waitFor(() -> Phone.visibleTexts(main).contains("Friends invited: 2"));
  }

  @Test
  public void theInviteTabShowsTheStatsAndRulesAndSharesTheInviteText() throws Exception {
    assertTrue(Phone.visibleTexts(main).contains("You get 10% of the points your friends earn."));
    main.findViewById(R.id.text_invite).performClick();
    // Sharing goes through a chooser, which carries the share intent in EXTRA_INTENT.
    Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Earn points with me on Incent: http://127.0.0.1/invite/U10001", share.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void myLinkIsCopied() throws Exception {
    main.findViewById(R.id.layout_share_mylink).performClick();
    Dialog link = ShadowDialog.getLatestDialog();
    // Assumes the dialog's content holds one column whose last child is the copy control, so
    // reordering that layout breaks this test.
    ViewGroup column = (ViewGroup) ((ViewGroup) link.findViewById(android.R.id.content)).getChildAt(0);
    column.getChildAt(column.getChildCount() - 1).performClick();
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("http://127.0.0.1/invite/U10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(app.getString(R.string.text_copy_link_success), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theRulesPictureOpensTheActivityWithItsConfigAndItsButtonShares() throws Exception {
    main.findViewById(R.id.img_invite).performClick();
    // follow starts the activity the click asked for and returns it as the top screen.
    InviteActivity invite = (InviteActivity) Phone.follow(main);
    assertTrue(Phone.visibleTexts(invite).contains("100 points for each friend"));
    // The activity's list shows two rows of the invite config.
    assertEquals(2, ((ListView) invite.findViewById(R.id.list_view)).getAdapter().getCount());
    assertTrue(Phone.visibleTexts(invite).containsAll(Arrays.asList("Invite 1 friend", "Get 100 points")));
    invite.findViewById(R.id.text_invite).performClick();
    Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Earn points with me on Incent: http://127.0.0.1/invite/U10001", share.getStringExtra(Intent.EXTRA_TEXT));
    // Closed, the screen no longer hears of the invites.
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(invite);
    // Robolectric does not destroy screens on its own here, so onDestroy is called directly.
    // InviteManager's listeners and each listener's view field are then read by reflection, so
    // renaming either field breaks this check.
    for (Object listener : (List<?>) ReflectionHelpers.getField(InviteManager.getInstance(), "listeners")) {
      assertTrue(ReflectionHelpers.getField(listener, "view") != invite);
    }
  }

  @Test
  public void theQrPageDrawsTheCodeAndSharesItsScreenshot() throws Exception {
    main.findViewById(R.id.layout_share_qrcode).performClick();
    InviteCodeActivity code = (InviteCodeActivity) Phone.follow(main);
    ImageView qr = (ImageView) code.findViewById(R.id.img_qrcode);
    // The code is drawn asynchronously, so the test waits until the view holds a BitmapDrawable.
    Phone.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
    // The code, with the icon over its middle, still reads as the invite link.
    Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    // The ARGB pixels go to zxing as luminance, and HybridBinarizer turns them into black and
    // white for the reader.
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    assertEquals("http://127.0.0.1/invite/U10001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    code.findViewById(R.id.text_show).performClick();
    // Each poll takes one started intent, so earlier intents are skipped until a chooser appears.
    Phone.waitFor(() -> {
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
    });
  }

  @Test
  public void theRecordTabsLoadTheirRecordsAndAnEmptyOneLeadsToTheInviteTab() throws Exception {
    main.findViewById(R.id.text_invite_record).performClick();
    InviteRecordActivity records = (InviteRecordActivity) Phone.follow(main);
    CustomViewPager pager = (CustomViewPager) records.findViewById(R.id.view_pager);
    // Ann comes from the first tab's records, awaited before switching tabs.
    Phone.waitFor(() -> Phone.visibleTexts(records).contains("Ann"));

    RadioGroup tabs = (RadioGroup) records.findViewById(R.id.tab_layout);
    ((RadioButton) tabs.getChildAt(2)).performClick();
    // The pager follows the radio button at once, and the tracker's last hit names the screen by
    // its tab index.
    assertEquals(2, pager.getCurrentItem());
    List<Map<String, String>> hits = IncentApp.getInstance().getTracker().getHits();
    assertEquals("screen-invite-record-2", hits.get(hits.size() - 1).get("screen"));
    // The friends who have not earned yet: one, shown by id for want of a nickname, and counted alone.
    Phone.waitFor(() -> Phone.visibleTexts(records).contains("30003") && !Phone.visibleTexts(records).contains("Ann"));
    // getOrCreateFragment returns the pager's fragment for tab 2, whose view holds that tab's
    // counters.
    View tab = ((TabPagerAdapter) pager.getAdapter()).getOrCreateFragment(2).getView();
    Phone.waitFor(() -> "1".equals(((TextView) tab.findViewById(R.id.invite_count)).getText().toString()));
    assertEquals("0", ((TextView) tab.findViewById(R.id.invite_point)).getText().toString());

    // The action of an empty tab's tips.
    ((TabPagerAdapter) pager.getAdapter()).getOrCreateFragment(2).onStatusCode(1);
    Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), invite.getComponent().getClassName());
    // The started intent names MainActivity and carries index 1, the invite tab.
    assertEquals(1, invite.getIntExtra("index", 0));
    // The phone hands it to the main screen that is kept, as its launch mode asks, which turns to the invite tab.
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(invite.getComponent(), 0).launchMode);
    ((RadioButton) ((RadioGroup) main.findViewById(R.id.tab_layout)).getChildAt(0)).performClick();
    // The main screen is moved to tab 0 first, so landing on tab 1 can only come from the new
    // intent. Robolectric does not hand the intent to a single-top screen by itself, so
    // onNewIntent is called by reflection.
    ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, invite));
    assertEquals(1, ((CustomViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
  }
}
