/*
 * The click handler has an empty body, so pressing the button runs nothing extra.
 */
package app.main;

import android.content.DialogInterface;

public final class NoOpClickListener3 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
