/*
 * Wraps a button and a string as a Runnable that sets that text on the button when run, for
 * example from a handler.
 */
package app.main;

import acc.db.arbdatabase.ArbDbButton;

import android.widget.Button;

public final class ButtonTextSetter implements Runnable {
    public final Button button;
    public final String text;

    public ButtonTextSetter(final ArbDbButton button, final String text) {
        this.button = button;
        this.text = text;
    }

    @Override
    public final void run() {

        this.button.setText(text);
    }
}
