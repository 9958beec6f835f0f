/*
 * Tests the SDK's survey wall, from the host's open call through a survey's intro, questions and
 * reward, and also Answer's validation, against a local ApiServer. setUp opens the SURVEYS format
 * from a plain host activity and keeps the wall's ActivityController so that tests can pause,
 * resume or destroy it. openSurvey taps a wall row, continues past NotificationActivity and
 * returns the QuestionsActivity. ok taps that screen's OK button and runs the main looper so the
 * next question is shown before the test reads it. Reports to /sdk/answers and the server's SDK
 * history show what was sent and rewarded.
 */
package com.veldavex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.start.SdkHost;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.ui.activity.UserInfoActivity;
import com.veldavex.sdk.ui.activity.surveys.NotificationActivity;
import com.veldavex.sdk.ui.activity.surveys.QuestionsActivity;
import com.veldavex.sdk.ui.activity.surveys.SurveyWallActivity;
import com.veldavex.sdk.ui.activity.surveys.answers.SurveyAnswerManager.Answer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {
  private ApiServer server;
  /**
   * Kept so tests can drive the wall's lifecycle: after a resume the wall shows its reloaded list,
   * and destroying it clears getInstance.
   */
  private ActivityController<SurveyWallActivity> wallScreen;
  private SurveyWallActivity wall;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SdkHost.open(host, AdFormat.SURVEYS);
    // Screens.started takes the intent that the host's open call started, so the wall is built
    // with the same extras.
    wallScreen = Robolectric.buildActivity(SurveyWallActivity.class, Screens.started()).setup();
    wall = wallScreen.get();
  }

  private QuestionsActivity openSurvey(int row) throws Exception {
    Screens.row(wall, row).performClick();
    NotificationActivity intro = Screens.opened(NotificationActivity.class);
    intro.findViewById(R.id.continue_btn).performClick();
    assertTrue(intro.isFinishing());
    QuestionsActivity questions = Screens.opened(QuestionsActivity.class);
    // Idling the main looper lets the questions screen post its first question before the caller
    // reads it.
    shadowOf(Looper.getMainLooper()).idle();
    return questions;
  }

  /** The answer controls of the question on screen. */
  private static ViewGroup answers(Activity questions) {
    return questions.findViewById(R.id.answer_container);
  }

  private static void ok(Activity questions) {
    questions.findViewById(R.id.ok_btn).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private int surveysShown() {
    return ((ListView) wall.findViewById(R.id.offer_list)).getAdapter().getCount();
  }

  @Test
  public void theHostOpensTheSurveyWallWhoseBalanceShowsTheHistoryAndWhoseCloseTellsTheHost() throws Exception {
    assertEquals("Earn Coins", Screens.text(wall, R.id.header_title));
    assertEquals(2, surveysShown());
    wall.findViewById(R.id.user_info_btn).performClick();
    UserInfoActivity history = Screens.opened(UserInfoActivity.class);
    Screens.loaded(history);
    // In the survey history the row's missing-reward button is hidden.
    assertEquals(View.GONE, Screens.row(history, 0).findViewById(R.id.item_missing).getVisibility());

    Thread.sleep(500); // past the wall's debounce of the last tap
    wall.findViewById(R.id.header_close_btn).performClick();
    assertTrue(wall.isFinishing());
    Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals("SURVEY_WALL_CLOSED", callback.getStringExtra("com.veldavex.callback_type"));
    // After the wall is destroyed, getInstance returns null.
    wallScreen.pause().stop().destroy();
    assertNull(SurveyWallActivity.getInstance());
  }

  @Test
  public void aSurveyGoesFromItsIntroThroughEachQuestionTypeToItsReward() throws Exception {
    Screens.row(wall, 0).performClick();
    NotificationActivity intro = Screens.opened(NotificationActivity.class);
    assertEquals("Your phone habits", Screens.text(intro, R.id.entry_title_text));
    assertEquals("Four questions about how you use your phone.", Screens.text(intro, R.id.entry_body_text));
    assertEquals("Your answers stay anonymous.", Screens.text(intro, R.id.entry_footer_text));
    intro.findViewById(R.id.continue_btn).performClick();
    QuestionsActivity questions = Screens.opened(QuestionsActivity.class);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("Question 1 of 4", Screens.text(questions, R.id.page_number_txt));
    // OK with no option chosen keeps the first question on screen.
    ok(questions);
    assertEquals("Question 1 of 4", Screens.text(questions, R.id.page_number_txt));
    ((RadioButton) ((ViewGroup) answers(questions).getChildAt(0)).getChildAt(1)).setChecked(true);
    ok(questions);
    assertEquals("Question 2 of 4", Screens.text(questions, R.id.page_number_txt));
    ((CheckBox) answers(questions).getChildAt(0)).setChecked(true);
    ((CheckBox) answers(questions).getChildAt(2)).setChecked(true);
    ok(questions);
    // Turned, the screen is made again at the question it showed.
    Bundle state = new Bundle();
    InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(questions, state);
    // The rebuilt screen receives the saved Bundle together with the same intent and resumes at
    // the saved question.
    QuestionsActivity turned = Robolectric.buildActivity(QuestionsActivity.class, questions.getIntent()).setup(state).get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Question 3 of 4", Screens.text(turned, R.id.page_number_txt));
    ((EditText) answers(turned).getChildAt(0)).setText("29");
    ok(turned);
    assertEquals("Question 4 of 4", Screens.text(turned, R.id.page_number_txt));
    // On the last question the OK button reads FINISH.
    assertEquals("FINISH", ((Button) turned.findViewById(R.id.ok_btn)).getText().toString());
    ((EditText) answers(turned).getChildAt(0)).setText("A bigger battery");
    ok(turned);

    Phone.waitFor(turned::isFinishing);
    assertEquals("You earned 40 Coins", ShadowToast.getTextOfLatestToast());
    // Entry 2 of the server's SDK history is this survey's reward: offer 301 paying 40.
    JsonObject reward = server.sdkHistory().get(2).getAsJsonObject();
    assertEquals(301, reward.get("offer_id").getAsInt());
    assertEquals(40, reward.get("amount").getAsInt());
    assertEquals("[\"Games\",\"Messages\"]", server.reports.get("/sdk/answers").get(1).getAsJsonObject().get("values").toString());
    // Four reports, one per question: the refused first OK and the rebuilt screen sent no extra
    // ones.
    assertEquals(4, server.reports.get("/sdk/answers").size());

    // After pausing and resuming, the wall reloads and leaves out the finished survey, so one row
    // remains.
    wallScreen.pause().resume();
    Phone.waitFor(() -> surveysShown() == 1);
  }

  @Test
  public void aOneQuestionSurveyHasNoCounterAndItsOnlyOkSubmitsOnceReopenedAfterAClose() throws Exception {
    // Row 1 is the one-question survey; closing it the first time must send no answers.
    QuestionsActivity closed = openSurvey(1);
    closed.findViewById(R.id.header_close_btn).performClick();
    assertTrue(closed.isFinishing());
    assertFalse(server.reports.containsKey("/sdk/answers"));

    QuestionsActivity questions = openSurvey(1);
    assertEquals(View.GONE, questions.findViewById(R.id.page_number_txt).getVisibility());
    ((EditText) answers(questions).getChildAt(0)).setText("Pretzels");
    ok(questions);
    Phone.waitFor(questions::isFinishing);
    // This survey pays 25, the third entry of the SDK history.
    assertEquals(25, server.sdkHistory().get(2).getAsJsonObject().get("amount").getAsInt());
  }

  @Test
  public void aSurveyThatFailsToOpenOffersRefreshOnTheWall() throws Exception {
    // The wrong secret makes the server refuse the request for the survey with its signature
    // error.
    SdkSession.getInstance().init(wall, SdkHost.APP_ID, "wrong secret", SdkHost.USER_ID);
    // Left for another screen meanwhile, the wall shows no error.
    Screens.row(wall, 0).performClick();
    wallScreen.pause();
    long left = System.currentTimeMillis();
    // The test waits on the clock rather than on a condition, since it checks that nothing appears
    // within 1.5 seconds.
    Phone.waitFor(() -> System.currentTimeMillis() - left > 1500);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    wallScreen.resume();
    // Once resumed, a second failed open shows an AlertDialog with the server's message and a
    // neutral Refresh button.
    Screens.row(wall, 0).performClick();
    Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("The request's signature doesn't match", shadowOf(error).getMessage().toString());
    assertEquals("Refresh", error.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
  }

  @Test
  public void anAnswerIsValidByItsQuestionsType() {
    // Questions are parsed from JSON; the one without a type is validated as text here.
    Gson gson = new Gson();
    Question text = gson.fromJson("{\"id\": \"a\"}", Question.class);
    Question number = gson.fromJson("{\"id\": \"b\", \"type\": \"NUMERIC\"}", Question.class);
    Question single = gson.fromJson("{\"id\": \"c\", \"type\": \"SINGLE_PUNCH\", \"options\": [\"x\", \"y\"]}", Question.class);
    Question multi = gson.fromJson("{\"id\": \"d\", \"type\": \"MULTI_PUNCH\", \"options\": [\"x\", \"y\"]}", Question.class);
    // Whitespace-only text is invalid; a number may carry a sign and decimals but no letters; a
    // single choice must be one of the options; a multiple choice needs at least one.
    assertFalse(new Answer(text, Collections.singletonList("  ")).isValid());
    assertTrue(new Answer(text, Collections.singletonList("yes")).isValid());
    assertFalse(new Answer(number, Collections.singletonList("12a")).isValid());
    assertTrue(new Answer(number, Collections.singletonList("-3.5")).isValid());
    assertFalse(new Answer(single, Collections.singletonList("z")).isValid());
    assertTrue(new Answer(single, Collections.singletonList("y")).isValid());
    assertFalse(new Answer(multi, Collections.<String>emptyList()).isValid());
    assertTrue(new Answer(multi, Arrays.asList("x", "y")).isValid());
  }
}
