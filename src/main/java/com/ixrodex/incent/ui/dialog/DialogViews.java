/*
 * Static helpers that build the views of dialogs made in code. Each child helper adds the view it
 * makes to the given column and returns it, so views stack in the order the helpers are called.
 */
package com.ixrodex.incent.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The few views that the app's dialogs are made of: a column, a text, a field and a button.
 */
class DialogViews {
  static LinearLayout column(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    // This padding, and the paddings below, are raw pixels that are not scaled by screen density.
    layout.setPadding(40, 32, 40, 32);
    return layout;
  }

  static TextView text(LinearLayout parent, String text) {
    TextView view = new TextView(parent.getContext());
    view.setText(text);
    view.setTextColor(Color.parseColor("#212121"));
    view.setPadding(0, 8, 0, 8);
    parent.addView(view);
    return view;
  }

  static EditText field(LinearLayout parent, String hint, String value) {
    EditText view = new EditText(parent.getContext());
    view.setHint(hint);
    view.setText(value);
    parent.addView(view);
    return view;
  }

  static TextView button(LinearLayout parent, String text, View.OnClickListener listener) {
    // A button is a restyled text view: blue instead of dark grey, with a larger top padding that
    // sets it apart from the text above.
    TextView view = text(parent, text);
    view.setTextColor(Color.parseColor("#1E88E5"));
    view.setPadding(0, 24, 0, 8);
    view.setOnClickListener(listener);
    return view;
  }
}
