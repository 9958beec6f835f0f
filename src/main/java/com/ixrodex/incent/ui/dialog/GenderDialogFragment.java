/*
 * A single-choice list with male and female. Picking an item closes the dialog and calls the
 * matching listener method. Both setters must run before the dialog is shown.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrodex.incent.R;

/**
 * Picks the gender, opening on the current one (1 male, 2 female, 0 none).
 */
public class GenderDialogFragment extends DialogFragment {
  public interface GenderListener {
    void onMaleSelected();

    void onFemaleSelected();
  }

  private int gender;
  private GenderListener listener;

  public GenderDialogFragment setGender(int gender) {
    this.gender = gender;
    return this;
  }

  public GenderDialogFragment setListener(GenderListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String[] genders = {getString(R.string.gender_male), getString(R.string.gender_female)};
    return new AlertDialog.Builder(getActivity())
        .setSingleChoiceItems(genders, gender - 1, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The list has only two items, so any index other than 0 means female.
            if (which == 0) {
              listener.onMaleSelected();
            } else {
              listener.onFemaleSelected();
            }
          }
        })
        .create();
  }
}
