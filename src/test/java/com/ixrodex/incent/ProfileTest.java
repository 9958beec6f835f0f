/*
 * Drives the mine tab's profile, QA, feedback and version entries on a Robolectric phone against
 * the test ApiServer, checking both what the screens show and what the server stored. Every test
 * starts from setUp, which launches the app through the splash and switches to the mine tab, so
 * the main activity is state the helpers share. Screens opened for a result are built by hand from
 * the intent the profile asked to start, driven to the end, then handed back with returnFrom.
 * returnFrom must run only after the opened screen has set its result.
 */
package com.ixrodex.incent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrodex.incent.interactor.impl.TaskListInteractorImpl;
import com.ixrodex.incent.interactor.impl.UserInfoInteractorImpl;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.ModifyUserInfoActivity;
import com.ixrodex.incent.ui.activity.QaActivity;
import com.ixrodex.incent.ui.activity.QaDetailActivity;
import com.ixrodex.incent.ui.activity.SelectCountryActivity;
import com.ixrodex.incent.ui.activity.SplashActivity;
import com.ixrodex.incent.ui.activity.UserFeedbackActivity;
import com.ixrodex.incent.ui.activity.UserInfoActivity;
import com.ixrodex.incent.ui.adapter.IncentPagerAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
  /**
   * The backend from Phone.setUp; tests read the stored user and step fields from it to confirm
   * that a save reached the server.
   */
  private ApiServer server;
  private Context app;
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    app = RuntimeEnvironment.getApplication();
    // Marks the app as installed before launching, so the splash goes on to the main screen that
    // the cast on the next line expects.
    PrefUtils.saveString("AppInstall", "1");
    main = (MainActivity) Phone.launch(new Intent(app, SplashActivity.class));
    // The profile, QA, feedback and version buttons are all on the mine tab, so every test starts
    // there.
    main.findViewById(R.id.tab_mine).performClick();
  }

  /**
   * Opens the profile from the mine tab and waits until the server's user id is shown, so callers
   * act only on a loaded profile; the wait relies on that user having id 10001.
   */
  private UserInfoActivity profile() throws Exception {
    main.findViewById(R.id.user_info_btn).performClick();
    UserInfoActivity profile = (UserInfoActivity) Phone.follow(main);
    Phone.waitFor(() -> "10001".equals(((TextView) profile.findViewById(R.id.user_id_text)).getText().toString()));
    return profile;
  }

  /** Finishes the screen that the profile opened for a result, and hands its result back. */
  private void returnFrom(Activity opened, Activity to) {
    // Takes the pending start-for-result record off the queue, so a second call on the same screen
    // reads the next one; the opened screen's result code and intent then reach the caller's
    // onActivityResult as if that screen had finished.
    ShadowActivity.IntentForResult asked = shadowOf(to).getNextStartedActivityForResult();
    shadowOf(to).receiveResult(asked.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
  }


  @Test
  public void theEmailIsCheckedSavedAndShown() throws Exception {
    UserInfoActivity profile = profile();
    profile.findViewById(R.id.modify_email_btn).performClick();
    // Only peeks at the request, so it stays queued for returnFrom to take later.
    Intent edit = shadowOf(profile).peekNextStartedActivityForResult().intent;
    ModifyUserInfoActivity modify = Robolectric.buildActivity(ModifyUserInfoActivity.class, edit).setup().get();
    EditText field = (EditText) modify.findViewById(R.id.edit_text);
    // An empty field is refused with the prompt for an email, the dotted text with no at-sign as
    // badly formatted; only the third, well-formed value closes the screen.
    modify.findViewById(R.id.commit_btn).performClick();
    assertEquals(app.getString(R.string.input_email_hint), ShadowToast.getTextOfLatestToast());
    field.setText("ann.example.com");
    modify.findViewById(R.id.commit_btn).performClick();
    assertEquals(app.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
    field.setText("ann@example.com");
    modify.findViewById(R.id.commit_btn).performClick();
    // The commit waits on the server, so finishing is polled instead of checked at once.
    Phone.waitFor(modify::isFinishing);

    returnFrom(modify, profile);
    assertEquals("ann@example.com", ((TextView) profile.findViewById(R.id.email_text)).getText().toString());
    // The saved value must reach both the profile row and the server's stored user.
    assertEquals("ann@example.com", server.user().get("email").getAsString());
  }

  @Test
  public void genderAndCountryAreSaved() throws Exception {
    UserInfoActivity profile = profile();
    profile.findViewById(R.id.modify_gender_btn).performClick();
    // The gender choice is a dialog fragment tagged genderDialog, which appears asynchronously.
    Phone.waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("genderDialog") != null);
    AlertDialog genders = (AlertDialog) ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("genderDialog")).getDialog();
    // Clicking list position 1 must store gender 2 on the server and show the female label.
    genders.getListView().performItemClick(null, 1, 1);
    Phone.waitFor(() -> server.user().get("gender").getAsInt() == 2);
    assertEquals(app.getString(R.string.gender_female), ((TextView) profile.findViewById(R.id.user_gender)).getText().toString());

    profile.findViewById(R.id.modify_country_btn).performClick();
    // Peeked, not taken, so returnFrom can deliver the picker's result later.
    Intent pick = shadowOf(profile).peekNextStartedActivityForResult().intent;
    SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
    // The picker opens with the user's current country, US, marked as selected.
    assertEquals(app.getString(R.string.US), ((TextView) countries.findViewById(R.id.selected_country)).getText().toString());
    ListView list = (ListView) countries.findViewById(R.id.country_list);
    boolean letterB = false; // the countries under their letters
    // The list mixes letter headers with country names; finding B as a plain item shows that the
    // headers are there.
    for (int i = 0; i < list.getAdapter().getCount(); i++) letterB |= "B".equals(list.getAdapter().getItem(i));
    assertTrue(letterB);
    // Walks the adapter until an item's text is Canada's name; adding an empty string turns every
    // item, header or country, into a string for the comparison.
    int canada = 0;
    while (!(list.getAdapter().getItem(canada) + "").equals(app.getString(R.string.CA))) canada++;
    // Choosing the row sets the picker's result, which returnFrom delivers; the server update
    // follows asynchronously.
    list.performItemClick(null, canada, canada);
    returnFrom(countries, profile);
    Phone.waitFor(() -> "CA".equals(server.user().get("country_code").getAsString()));
    assertEquals(app.getString(R.string.CA), ((TextView) profile.findViewById(R.id.country_text)).getText().toString());
  }

  @Test
  public void beforeTheProfileLoadsCommitAsksForTheEmailAndTheEmailScreenOpens() throws Exception {
    // The profile is opened directly with a task extra and only created and started, not resumed,
    // so no user data has loaded when commit is pressed.
    IncentMineTask task = new IncentMineTask();
    task.setTask_id("104");
    UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
        new Intent(app, UserInfoActivity.class).putExtra("task", task)).create().start().get();
    profile.findViewById(R.id.commit_btn).performClick();
    // With no email known, commit is refused with the no-email prompt instead of being sent.
    assertEquals(app.getString(R.string.text_no_set_email), ShadowToast.getTextOfLatestToast());
    profile.findViewById(R.id.modify_email_btn).performClick();
    // Even before loading, the email row still starts the edit screen for a result.
    assertEquals(ModifyUserInfoActivity.class.getName(),
        shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  @Test
  public void theProfileTaskIsCompletedOnceEveryFieldIsSet() throws Exception {
    // The task's step must be taken on the server before the profile can complete it.
    Requests.await(cb -> new TaskListInteractorImpl().acceptTask(IncentApp.getAppId(), "104", "1041", cb));
    IncentMineTask task = new IncentMineTask();
    task.setTask_id("104");
    // The task's points are what the success toast later reports, formatted into its text.
    task.setPoint(100);
    TaskStepDetail step = new TaskStepDetail();
    step.setId("1041");
    task.setStep_detail(new ArrayList<>(Collections.singletonList(step)));
    // First launch, while the server's user still lacks an email, so commit is refused.
    UserInfoActivity profile = (UserInfoActivity) Phone.launch(new Intent(app, UserInfoActivity.class).putExtra("task", task));
    Phone.waitFor(() -> "10001".equals(((TextView) profile.findViewById(R.id.user_id_text)).getText().toString()));
    profile.findViewById(R.id.commit_btn).performClick();
    assertEquals(app.getString(R.string.text_no_set_email), ShadowToast.getTextOfLatestToast());

    // Sets nickname, email, gender 2 and country US on the server directly, so the next launch
    // loads a complete profile.
    Requests.await(cb -> new UserInfoInteractorImpl().commitUserInfo(IncentApp.getAppId(), "Ann", "ann@example.com", 2, "US", cb));
    // A fresh screen is needed because the first one still holds the profile as it was before the
    // update.
    UserInfoActivity ready = (UserInfoActivity) Phone.launch(new Intent(app, UserInfoActivity.class).putExtra("task", task));
    Phone.waitFor(() -> "Ann".equals(((TextView) ready.findViewById(R.id.nick_text)).getText().toString()));
    ready.findViewById(R.id.commit_btn).performClick();
    Phone.waitFor(ready::isFinishing);
    assertEquals(String.format(app.getString(R.string.text_commit_user_info_success), 100), ShadowToast.getTextOfLatestToast());
    // Status 20 is the step's waiting-for-reward state, the value TaskStatusUtils reads as
    // WAITING_REWARD.
    assertEquals("20", server.stepOf("104", "1041").get("status").getAsString());
  }

  @Test
  public void theQaIsListedAReadOneIsMarkedAndTheDotGoesOnceAllAreRead() throws Exception {
    // The main screen counts the unread ones for its dot.
    Phone.waitFor(() -> app.getSharedPreferences("qa", 0).getInt("isNew", 0) == 2);
    main.findViewById(R.id.qa_btn).performClick();
    QaActivity qa = (QaActivity) Phone.follow(main);
    ListView list = (ListView) qa.findViewById(R.id.qa_list);
    // The QA list loads from the server; its two entries match the unread count awaited above.
    Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    list.performItemClick(null, 0, 0);
    QaDetailActivity detail = (QaDetailActivity) Phone.follow(qa);
    assertTrue(Phone.visibleTexts(detail).contains("Take a task on the tasks tab and finish its steps."));
    // Opening an entry sets a read flag for it in the qa preferences.
    assertTrue(app.getSharedPreferences("qa", 0).getBoolean("1780000001", false));

    list.performItemClick(null, 1, 1);
    Phone.follow(qa);
    // With both entries read, the unread count drops to zero.
    assertEquals(0, app.getSharedPreferences("qa", 0).getInt("isNew", -1));
    // Back on the mine tab, the dot is gone.
    assertEquals(View.VISIBLE, main.findViewById(R.id.view_point).getVisibility());
    // The dot is refreshed only when the main screen resumes, so it is still visible until a pause
    // and resume, after which it must hide.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    Phone.waitFor(() -> main.findViewById(R.id.view_point).getVisibility() == View.GONE);
  }

  @Test
  public void feedbackIsCheckedSentAndThanked() throws Exception {
    main.findViewById(R.id.user_feedback_btn).performClick();
    UserFeedbackActivity feedback = (UserFeedbackActivity) Phone.follow(main);
    ((EditText) feedback.findViewById(R.id.email_edit)).setText("ann@example.com");
    // With only the email filled in, commit is refused; the toast's text is kept and only checked
    // to exist.
    feedback.findViewById(R.id.commit_btn).performClick();
    String refusal = ShadowToast.getTextOfLatestToast();
    ((EditText) feedback.findViewById(R.id.title_edit)).setText("Points");
    ((EditText) feedback.findViewById(R.id.content_edit)).setText("My points are late.");
    // With a title and content added, the feedback is sent and the screen finishes once the server
    // answers.
    feedback.findViewById(R.id.commit_btn).performClick();
    Phone.waitFor(feedback::isFinishing);
    assertTrue(refusal != null);
    assertEquals(app.getString(R.string.text_thank_feedback), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theVersionEntryShowsTheNewVersion() throws Exception {
    main.findViewById(R.id.check_version_btn).performClick();
    // The entry's dialog is the mine tab's own, not the one the start's check put on the main screen.
    android.support.v4.app.FragmentManager host = ((IncentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter())
        .getOrCreateFragment(2).getChildFragmentManager();
    // The version dialog shows asynchronously, once the version check returns.
    Phone.waitFor(() -> host.findFragmentByTag("VersionCheckDialog") != null);
    AlertDialog version = (AlertDialog) ((DialogFragment) host.findFragmentByTag("VersionCheckDialog")).getDialog();
    assertTrue(version.isShowing());
    // The version number from the check must be among the texts visible on the main screen.
    assertTrue(Phone.visibleTexts(main).contains("1.0"));
  }
}
