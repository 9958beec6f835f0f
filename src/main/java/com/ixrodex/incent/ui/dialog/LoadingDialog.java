/*
 * A spinner beside a text_loading label, in one horizontal row built in code.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrodex.incent.R;

/**
 * The spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {
  public LoadingDialog(Context context) {
    super(context);
    // Back cannot close it, so whatever code shows it must dismiss it when the request ends.
    setCancelable(false);
    LinearLayout layout = new LinearLayout(context);
    layout.setPadding(40, 40, 40, 40);
    layout.addView(new ProgressBar(context));
    TextView text = new TextView(context);
    text.setText(R.string.text_loading);
    text.setPadding(24, 0, 0, 0);
    layout.addView(text);
    setContentView(layout);
  }
}
