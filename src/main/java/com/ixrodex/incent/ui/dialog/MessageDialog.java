/*
 * A dialog built in code with a message and one button labelled by the caller, laid out by
 * DialogViews.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one button; the button closes the dialog and tells the listener.
 */
public class MessageDialog extends Dialog {
  public interface MessageConfirmListener {
    void onConfirm();
  }

  public MessageDialog(Context context, String message, String buttonText, final MessageConfirmListener listener) {
    super(context);
    LinearLayout layout = DialogViews.column(context);
    DialogViews.text(layout, message);
    DialogViews.button(layout, buttonText, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissing before the callback means the listener may open another dialog in onConfirm.
        // Closing with Back calls no listener method.
        dismiss();
        listener.onConfirm();
      }
    });
    setContentView(layout);
  }
}
