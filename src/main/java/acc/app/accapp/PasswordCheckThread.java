/*
 * Checks the password typed into the owner's input on a background thread. It first connects to
 * the database, then counts Users rows that match the current user's guid and the encrypted
 * password. A failed connection, a zero count or any exception shows a message on the screen and
 * posts a SafeCaller to the UI thread. A match does nothing further here.
 */
package acc.app.accapp;

import app.main.SafeCaller;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PasswordCheckThread extends Thread {
  public final PasswordClickListener owner;

  public PasswordCheckThread(PasswordClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    boolean connected = false;
    try {
      connected = AppDatabase.connect(owner.screen);
    } catch (Exception error) {
      ArbGlobal.addError("Acc914", error);
      owner.screen.showMes(R.string.meg_error_connecting_database);
      owner.screen.runOnUiThread(new SafeCaller(owner.screen));
      return;
    }
    try {
      PosBillScreen self = owner.screen;
      if (!connected) {
        self.showMes(R.string.meg_error_connecting_database);
        self.runOnUiThread(new SafeCaller(self));
        return;
      }
      // Spaces are trimmed from the typed text before encryption and from the encrypted value
      // afterwards.
      String password = owner.input.getStr().trim();
      String query = " GUID = '" + AppDatabase.guid
          + "' and  Password = '" + AppDatabase.encrypt(password).trim() + "' ";
      if (AppDatabase.getDatabase().getCount("Users", query) == 0) {
        self.showMes(R.string.meg_check_Password);
        self.runOnUiThread(new SafeCaller(self));
      }
    } catch (Exception error) {
      ArbGlobal.addError("Acc914", error);
      owner.screen.showMes(R.string.meg_check_Password);
      owner.screen.runOnUiThread(new SafeCaller(owner.screen));
    }
  }
}
