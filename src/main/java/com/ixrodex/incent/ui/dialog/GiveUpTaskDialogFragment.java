/*
 * An AlertDialog with the task_no_finish_task message and two buttons. Confirm calls the
 * listener's onCommit and cancel calls onCancel; either click closes the dialog.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrodex.incent.R;

/**
 * Asks whether to give up the task in progress so that another one can start.
 */
public class GiveUpTaskDialogFragment extends DialogFragment {
  public interface GiveUpListener {
    void onCancel();

    void onCommit();
  }

  /**
   * Set through the chained setter before the dialog is shown, since the buttons call it without a
   * null check. Closing the dialog with Back or an outside touch calls neither method.
   */
  private GiveUpListener listener;

  public GiveUpTaskDialogFragment setListener(GiveUpListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setMessage(R.string.task_no_finish_task)
        .setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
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
