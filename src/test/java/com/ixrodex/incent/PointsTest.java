/*
 * Walks the points exchange flow: the grouped option list, the balance check, binding an email and
 * a payment account, the exchange itself, its records, and a toggle hidden on the balance. setUp
 * launches the app through the splash screen with AppInstall set, and each test reaches the
 * exchange list from main through exchangeList, which waits for all five list items. The server
 * from Phone.setUp holds the balance: credit raises it before the list opens, and getCoin reads it
 * after an exchange. Dialogs are driven by walking their view trees, so confirm depends on their
 * child order.
 */
package com.ixrodex.incent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.reward.PrefUtils;
import com.ixrodex.incent.start.Phone;
import com.ixrodex.incent.task.PointsManager;
import com.ixrodex.incent.ui.activity.ExchangePaymentBindActivity;
import com.ixrodex.incent.ui.activity.MainActivity;
import com.ixrodex.incent.ui.activity.PointChangeRecordActivity;
import com.ixrodex.incent.ui.activity.PointExchangeActivity;
import com.ixrodex.incent.ui.activity.PointExchangeRecordActivity;
import com.ixrodex.incent.ui.activity.SplashActivity;
import com.ixrodex.incent.ui.activity.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
  private ApiServer server;
  private Context app;
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    server = Phone.setUp();
    app = RuntimeEnvironment.getApplication();
    PrefUtils.saveString("AppInstall", "1");
    // The cast relies on the splash screen going on to MainActivity.
    main = (MainActivity) Phone.launch(new Intent(app, SplashActivity.class));
  }

  private PointExchangeActivity exchangeList() throws Exception {
    main.findViewById(R.id.exchange_btn).performClick();
    PointExchangeActivity list = (PointExchangeActivity) Phone.follow(main);
    ListView options = (ListView) list.findViewById(R.id.exchange_list);
    // The five items mix group headings, which are plain strings, with PaymentModel options.
    Phone.waitFor(() -> options.getAdapter().getCount() == 5);
    return list;
  }

  private void tapOption(PointExchangeActivity list, String id) {
    ListView options = (ListView) list.findViewById(R.id.exchange_list);
    for (int i = 0; i < options.getAdapter().getCount(); i++) {
      Object item = options.getAdapter().getItem(i);
      // Only PaymentModel items are matched by id and headings are skipped, so an id that no
      // option has clicks nothing.
      if (item instanceof PaymentModel && id.equals(((PaymentModel) item).getId())) options.performItemClick(null, i, i);
    }
  }

  @Test
  public void theListGroupsTheOptionsAndRefusesOneThatCostsMoreThanTheBalance() throws Exception {
    PointExchangeActivity list = exchangeList();
    ListView options = (ListView) list.findViewById(R.id.exchange_list);
    // Headings sit at positions 0 and 3, so PayPal options lie between them and bank card options
    // after.
    assertEquals("PayPal", options.getAdapter().getItem(0));
    assertEquals("Bank card", options.getAdapter().getItem(3));
    // The balance is awaited as "0" first, so the refusal is checked against a loaded balance.
    Phone.waitFor(() -> "0".equals(((TextView) list.findViewById(R.id.total_point)).getText().toString()));
    tapOption(list, "p1");
    assertEquals(app.getString(R.string.text_point_insufficient), ShadowToast.getTextOfLatestToast());
    // Closed, the list no longer hears of the points.
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(list);
    // After destroy, the activity must no longer be among PointsManager's private listeners.
    assertFalse(((List<?>) ReflectionHelpers.getField(PointsManager.getInstance(), "listeners")).contains(list));
  }

  @Test
  public void withoutAnEmailTheBindDialogComesFirstThenTheOptionIsExchanged() throws Exception {
    server.credit(1000); // exactly the price of p1
    PointExchangeActivity list = exchangeList();
    // The list shows the credited 1000 before p1 is tapped, so the tap passes the balance check.
    Phone.waitFor(() -> "1000".equals(((TextView) list.findViewById(R.id.total_point)).getText().toString()));

    tapOption(list, "p1");
    // With no email bound yet, the tap opens the EmailBindDialog fragment instead of the payment
    // form.
    Phone.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("EmailBindDialog") != null);
    AlertDialog bind = (AlertDialog) ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("EmailBindDialog")).getDialog();
    ((EditText) ((android.view.ViewGroup) bind.findViewById(android.R.id.custom)).getChildAt(0)).setText("ann@example.com");
    // The positive button, with the email entered in the dialog's custom field, opens the user
    // info screen from the list.
    bind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals(UserInfoActivity.class, Phone.follow(list).getClass());

    // With an email now bound, the same tap opens the payment bind form.
    tapOption(list, "p1");
    ExchangePaymentBindActivity form = (ExchangePaymentBindActivity) Phone.follow(list);
    // Each commit raises a confirm dialog, and the missing-field hint appears only after
    // confirming: first for the account, then for the name.
    form.findViewById(R.id.commit_btn).performClick();
    confirm();
    assertEquals(app.getString(R.string.payment_bind_account_hint), ShadowToast.getTextOfLatestToast());

    ((EditText) form.findViewById(R.id.account_edit)).setText("ann@paypal");
    form.findViewById(R.id.commit_btn).performClick();
    confirm();
    assertEquals(app.getString(R.string.payment_bind_name_hint), ShadowToast.getTextOfLatestToast());

    ((EditText) form.findViewById(R.id.name_edit)).setText("Ann");
    // The form shows the option's price as "Points: " followed by the value.
    assertEquals("Points: 1000", ((TextView) form.findViewById(R.id.exchange_point)).getText().toString());
    form.findViewById(R.id.commit_btn).performClick();
    // The confirm dialog's first text sums up the entered account and name before the exchange is
    // sent.
    assertEquals("Account: ann@paypal Name: Ann", ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
        .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
    confirm();
    Phone.waitFor(() -> form.isFinishing());
    assertEquals(app.getString(R.string.text_exchange_success), ShadowToast.getTextOfLatestToast());
    // Spending 1000 from a balance of 1000 leaves both the server's coin and the list's balance at
    // 0.
    assertEquals(0, server.getCoin());
    assertEquals("0", ((TextView) list.findViewById(R.id.total_point)).getText().toString());

    // The records: the exchange under review, the points spent, each with its date.
    String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString();
    // today is the UTC date in year-month-day form, and each record must show it.
    list.findViewById(R.id.exchange_record_btn).performClick();
    PointExchangeRecordActivity exchanges = (PointExchangeRecordActivity) Phone.follow(list);
    Phone.waitFor(() -> Phone.visibleTexts(exchanges).contains("Under review"));
    assertTrue(Phone.visibleTexts(exchanges).toString().contains(today));
    main.findViewById(R.id.tab_mine).performClick();
    main.findViewById(R.id.point_record_btn).performClick();
    PointChangeRecordActivity points = (PointChangeRecordActivity) Phone.follow(main);
    // The point records list both the credit, +1000, and the exchange, -1000.
    Phone.waitFor(() -> Phone.visibleTexts(points).contains("-1000") && Phone.visibleTexts(points).contains("+1000"));
    assertTrue(Phone.visibleTexts(points).toString().contains(today));
  }

  /** Confirms the bind dialog: its first button. */
  private void confirm() {
    // The dialog's content holds a column whose child 0 is the message text, read by the summary
    // check, and whose child 1 is the button clicked here.
    android.view.ViewGroup column = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
        .findViewById(android.R.id.content)).getChildAt(0);
    column.getChildAt(1).performClick();
  }

  @Test
  public void aTwoNameOptionAsksForTheLastName() throws Exception {
    PaymentModel bank = new PaymentModel();
    bank.setId("b10");
    // Display mode "2" makes the form require a last name, so with account and name filled the
    // last-name hint is the one that shows.
    bank.setDisplay_mode("2");
    bank.setCoin(10000);
    ExchangePaymentBindActivity form = org.robolectric.Robolectric.buildActivity(ExchangePaymentBindActivity.class,
        ExchangePaymentBindActivity.createIntent(app, bank)).setup().get();
    ((EditText) form.findViewById(R.id.account_edit)).setText("DE00 1234");
    ((EditText) form.findViewById(R.id.name_edit)).setText("Ann");
    form.findViewById(R.id.commit_btn).performClick();
    confirm();
    assertEquals(app.getString(R.string.payment_bind_last_name_hint), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theRecordsListTheExchangesAndThePointChanges() throws Exception {
    server.credit(1000);
    PointExchangeActivity list = exchangeList();
    list.findViewById(R.id.exchange_record_btn).performClick();
    PointExchangeRecordActivity exchanges = (PointExchangeRecordActivity) Phone.follow(list);
    // With no exchange made, the records screen shows its empty-list tips.
    Phone.waitFor(() -> exchanges.getLoadingTipsView().getVisibility() == android.view.View.VISIBLE);

    main.findViewById(R.id.tab_mine).performClick();
    main.findViewById(R.id.point_record_btn).performClick();
    PointChangeRecordActivity points = (PointChangeRecordActivity) Phone.follow(main);
    ListView records = (ListView) points.findViewById(R.id.record_list);
    // The only point change is the 1000 credit, so the record list has exactly one row.
    Phone.waitFor(() -> records.getAdapter().getCount() == 1);
  }

  @Test
  public void fiveTapsOnTheBalanceToggleTheTestServer() throws Exception {
    PointExchangeActivity list = exchangeList();
    // Five taps in a row on the balance, then a four-second idle lets delayed work run before the
    // preference is read as "1".
    for (int i = 0; i < 5; i++) list.findViewById(R.id.total_point).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertEquals("1", PrefUtils.getStringOrNull("Config_is_Test"));
  }
}
