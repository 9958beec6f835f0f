/*
 * Two fields, prefilled with the given user name and password, and a confirm button. A click trims
 * both fields. If either is empty, nothing happens and the dialog stays open. Otherwise both are
 * written to the "userInfo" preferences, the dialog closes, and the listener is told.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrodex.incent.R;

/**
 * Asks for the account made in a task's app: its user name and password, kept in the "userInfo"
 * preferences that the task detail reads. Nothing is kept while a field is empty.
 */
public class WriteInfoDialog extends Dialog {
  public interface WriteInfoListener {
    void onConfirm();
  }

  public WriteInfoDialog(final Context context, String username, String password, final WriteInfoListener listener) {
    super(context);
    LinearLayout layout = DialogViews.column(context);
    final EditText nameEdit = DialogViews.field(layout, context.getString(R.string.text_username), username);
    final EditText passwordEdit = DialogViews.field(layout, context.getString(R.string.text_password), password);
    DialogViews.button(layout, context.getString(R.string.dialog_sure), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String name = nameEdit.getText().toString().trim();
        String secret = passwordEdit.getText().toString().trim();
        if (name.isEmpty() || secret.isEmpty()) {
          return;
        }
        // commit writes synchronously, so the values are stored before onConfirm runs and any
        // reader that follows sees them.
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
            .putString("username", name).putString("password", secret).commit();
        dismiss();
        listener.onConfirm();
      }
    });
    setContentView(layout);
  }
}
