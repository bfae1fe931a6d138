package app.main;

import acc.db.arbdatabase.DialogActivity;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base of the POS record screens (BaseScreen, and through it PosBillScreen and PosTouchBase): a
 * record screen with the bill printing and syncing of SyncActivity2, and the yes/no questions
 * their line checks ask.
 */
public class PosRecord extends SyncActivity2 {
    public DialogActivity.QuestionListener questionListener;

    /** The listener told the answer of the next showQuestion. */
    public void setOnSetDBQuestion(DialogActivity.QuestionListener listener) {
        questionListener = listener;
    }

    /** Asks a yes/no question; the answer goes with id to the listener. */
    public void showQuestion(final String message, final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(PosRecord.this);
                    b.setMessage(message);
                    b.setCancelable(false);
                    b.setPositiveButton(getString(arb.mhm.arbstandard.R.string.arb_ok), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            if (questionListener != null) questionListener.onAnswer(id, true);
                        }
                    });
                    b.setNegativeButton(getString(arb.mhm.arbstandard.R.string.arb_cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            if (questionListener != null) questionListener.onAnswer(id, false);
                        }
                    });
                    b.create().show();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1138", e);
                }
            }
        });
    }
}
