/*
 * An AlertDialog whose title is the caller's text. Its confirm and cancel buttons call the
 * listener's onCommit and onCancel.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrodex.incent.R;

/**
 * A title (such as the server's message) with a choice of going on or cancelling.
 */
public class TitleChoiceDialogFragment extends DialogFragment {
  public interface TitleChoiceListener {
    void onCommit();

    void onCancel();
  }

  /**
   * Plain fields filled by the chained setters, and both must be set before the fragment is shown.
   * The title is read only when onCreateDialog builds the dialog, so setting it later changes
   * nothing on screen.
   */
  private String title;
  private TitleChoiceListener listener;

  public TitleChoiceDialogFragment setTitle(String title) {
    this.title = title;
    return this;
  }

  public TitleChoiceDialogFragment setListener(TitleChoiceListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // No dismiss call is needed here, because AlertDialog buttons close the dialog
            // themselves.
            listener.onCommit();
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
}
