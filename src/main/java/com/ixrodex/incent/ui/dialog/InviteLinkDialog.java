/*
 * A dialog built in code that shows the invite link and an optional note. Its copy button puts the
 * link on the clipboard, closes the dialog, and then calls the listener.
 */
package com.ixrodex.incent.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows the user's invite link with a note under it; its button copies the link.
 */
public class InviteLinkDialog extends Dialog {
  public interface InviteCopyListener {
    void onCopied();
  }

  public InviteLinkDialog(final Context context, final String link, String note, final InviteCopyListener listener) {
    super(context);
    LinearLayout layout = DialogViews.column(context);
    DialogViews.text(layout, link);
    // A null or empty note adds no view at all, so no blank line is left.
    if (note != null && !note.isEmpty()) {
      DialogViews.text(layout, note);
    }
    DialogViews.button(layout, context.getString(android.R.string.copy), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "invite" is only the clip's label; the copied text is the link itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", link));
        dismiss();
        listener.onCopied();
      }
    });
    setContentView(layout);
  }
}
