/*
 * Runnable that builds a bitmap at size 600 from the stored path and sets it on the owner dialog's
 * QR image view. Any failure is logged under code DB055 and not rethrown.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class BitmapLoadTask implements Runnable {
    public final ActivationDialog owner;
    public final String path;

    public BitmapLoadTask(ActivationDialog owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void run() {

        try {
            owner.qrImage.setImageBitmap(AppDatabase.createBitmap(600, path));
        } catch (Exception e) {
            ArbGlobal.addError("DB055", e);
        }
    }
}
