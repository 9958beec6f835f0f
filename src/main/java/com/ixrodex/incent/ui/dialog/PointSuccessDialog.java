/*
 * Shows "+point" above an acknowledge button, which closes the dialog and then calls onConfirm.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrodex.incent.R;

/**
 * Shows the points that a claimed reward brought.
 */
public class PointSuccessDialog extends Dialog {
  public interface PointSuccessListener {
    void onConfirm();
  }

  public PointSuccessDialog(Context context, int point, final PointSuccessListener listener) {
    super(context);
    LinearLayout layout = DialogViews.column(context);
    // 0xFFFFFFFF is opaque white, set on the column so the content sits on a white background.
    layout.setBackgroundColor(0xFFFFFFFF);
    DialogViews.text(layout, "+" + point);
    DialogViews.button(layout, context.getString(R.string.text_know), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.onConfirm();
      }
    });
    setContentView(layout);
  }
}
