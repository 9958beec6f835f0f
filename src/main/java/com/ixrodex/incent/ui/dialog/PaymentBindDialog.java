/*
 * Shows the caller's message with confirm and cancel buttons, stacked in that order. Each button
 * closes the dialog, then calls onCommit or onCancel.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrodex.incent.R;

/**
 * Asks to confirm the payout account and name before the exchange is sent.
 */
public class PaymentBindDialog extends Dialog {
  public interface PaymentBindListener {
    void onCommit();

    void onCancel();
  }

  /**
   * The message is built by the caller; this dialog only shows it. Closing with Back calls neither
   * listener method.
   */
  public PaymentBindDialog(Context context, String message, final PaymentBindListener listener) {
    super(context);
    LinearLayout layout = DialogViews.column(context);
    DialogViews.text(layout, message);
    DialogViews.button(layout, context.getString(R.string.dialog_sure), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.onCommit();
      }
    });
    DialogViews.button(layout, context.getString(android.R.string.cancel), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.onCancel();
      }
    });
    setContentView(layout);
  }
}
