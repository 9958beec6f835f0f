/*
 * Builds one of two AlertDialogs from the VersionModel, which must be set before the dialog is
 * shown. If getIsNew is non-zero, the dialog names the server's version, with a download button
 * that opens the model's URL and a cancel button. Otherwise it names the running version taken
 * from DeviceInfo, with a confirm button that only closes the dialog.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.VersionModel;
import com.ixrodex.incent.reward.DeviceInfo;

/**
 * The version check's answer: a newer version with a button to its download link, or the version
 * that runs.
 */
public class VersionCheckDialogFragment extends DialogFragment {
  private VersionModel versionModel;

  public VersionCheckDialogFragment setVersionModel(VersionModel versionModel) {
    this.versionModel = versionModel;
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Any non-zero value, not only 1, counts as a newer version.
    if (versionModel.getIsNew() != 0) {
      builder.setMessage(getString(R.string.text_new_version, versionModel.getVersion_name()))
          .setPositiveButton(R.string.text_download_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The URL is parsed as given, and ACTION_VIEW leaves the choice of app that opens it
              // to the system.
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionModel.getUrl())));
            }
          })
          .setNegativeButton(android.R.string.cancel, null);
    } else {
      builder.setMessage(getString(R.string.text_current_version, DeviceInfo.getVersionName()))
          .setPositiveButton(R.string.dialog_sure, null);
    }
    return builder.create();
  }
}
