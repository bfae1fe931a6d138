package acc.db.arbdatabase;

import com.taldavik.delivery.R;

/**
 * Clears the password field and shows the password check message.
 */
public final class ClearPasswordRunnable implements Runnable {
    public final ArbDBEditText textField;

    public ClearPasswordRunnable(ArbDBEditText textField) {
        this.textField = textField;
    }

    @Override
    public void run() {
        // The field is cleared before the message, so the user has to retype the password.
        this.textField.setText("");
        AppDatabase.showMessage(R.string.meg_check_Password);
    }
}
