package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runs one of the owner's result handlers off the UI thread. The two option flags are passed on in
 * order, and exceptions are logged as DB272.
 */
public final class ConnectThread extends Thread {
    public final boolean isRemote;
    public final DbRecordEditor owner;
    public final boolean option1;
    public final boolean option2;

    public ConnectThread(DbRecordEditor dbRecordEditor, boolean remote, boolean option1, boolean option2) {
        this.owner = dbRecordEditor;
        this.isRemote = remote;
        this.option1 = option1;
        this.option2 = option2;
    }

    @Override
    public final void run() {
        boolean remote = this.isRemote;
        boolean option2 = this.option2;
        boolean option1 = this.option1;
        DbRecordEditor dbRecordEditor = this.owner;
        try {
            // isRemote true calls onSubmitAccepted; false calls onDeleteResult.
            if (remote) {
                dbRecordEditor.onSubmitAccepted(option1, option2);
            } else {
                dbRecordEditor.onDeleteResult(option1, option2);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB272", e);
        }
    }
}
