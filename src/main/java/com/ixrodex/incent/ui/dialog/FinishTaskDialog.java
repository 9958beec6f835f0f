/*
 * A dialog built in code that shows the reward as "+amount" above one button labelled by the
 * caller. A click closes the dialog first, then calls onConfirm.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tells that a task's reward of the given points is ready; its button leads to the task.
 */
public class FinishTaskDialog extends Dialog {
  public interface FinishTaskListener {
    void onConfirm();
  }

  public FinishTaskDialog(Context context, int amount, String buttonText, final FinishTaskListener listener) {
    super(context);
    LinearLayout layout = DialogViews.column(context);
    // For example, an amount of 50 shows "+50".
    DialogViews.text(layout, "+" + amount);
    DialogViews.button(layout, buttonText, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.onConfirm();
      }
    });
    setContentView(layout);
  }
}
