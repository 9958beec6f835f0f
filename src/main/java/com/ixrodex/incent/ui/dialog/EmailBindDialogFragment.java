/*
 * A dialog fragment with one email field. The positive button trims the entry and checks it
 * against Android's email pattern. A bad entry only shows a toast. A good one is sent through
 * commitUserInfo, and the listener's onCommit runs when the reply succeeds. A network failure
 * shows a toast, and the negative button calls onCancel.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.interactor.impl.UserInfoInteractorImpl;
import com.ixrodex.incent.model.BaseResponseModel;

/**
 * Asks for the email that payouts need and binds it to the user; the listener hears when it is
 * bound or when the user cancels.
 */
public class EmailBindDialogFragment extends DialogFragment {
  public interface EmailBindListener {
    void onCancel();

    void onCommit();
  }

  /**
   * Must be set through the chained setter before the dialog is shown. Both buttons and the reply
   * call it without a null check.
   */
  private EmailBindListener listener;

  public EmailBindDialogFragment setListener(EmailBindListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final EditText emailEdit = new EditText(getActivity());
    emailEdit.setHint(R.string.input_email_hint);
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.bind_email)
        .setView(emailEdit)
        .setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // AlertDialog buttons close the dialog on click, so the dialog closes even when the
            // entry fails the check below, after its toast.
            bind(emailEdit.getText().toString().trim());
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            listener.onCancel();
          }
        })
        .create();
  }

  private void bind(String email) {
    // An entry with no dot after the @ fails this check, and nothing is sent.
    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      Toast.makeText(IncentApp.getContext(), R.string.email_format_error, Toast.LENGTH_SHORT).show();
      return;
    }
    // Only the email argument is filled; the others are passed as null or 0. Any success reply
    // counts as bound, whatever the model holds.
    new UserInfoInteractorImpl().commitUserInfo(IncentApp.getAppId(), null, email, 0, null, new Callback<BaseResponseModel>() {
      @Override
      public void onSuccess(BaseResponseModel model) {
        listener.onCommit();
      }

      @Override
      public void onError(Throwable e) {
        Toast.makeText(IncentApp.getContext(), R.string.network_exception_tips, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onComplete() {
      }
    });
  }
}
