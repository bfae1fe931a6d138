/*
 * A click handler that shares a fixed text and subject from the given activity through
 * ArbInternet.shareText, then dismisses the given TitledDialog.
 */
package acc.db.arbdatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

public final class ShareClickListener2 implements View.OnClickListener {
  public ShareClickListener2(ArbBaseActivity activity, String text, String subject, TitledDialog dialog) {
    this.activity = activity;
    this.text = text;
    this.subject = subject;
    this.dialog = dialog;
  }

  public final ArbBaseActivity activity;
  public final String text;
  public final String subject;
  public final TitledDialog dialog;

  @Override
  public final void onClick(View view) {
    ArbInternet.shareText(activity, text, subject);
    // The dialog is dismissed only after shareText returns, so the share is started before the
    // dialog closes.
    dialog.dismiss();
  }
}
