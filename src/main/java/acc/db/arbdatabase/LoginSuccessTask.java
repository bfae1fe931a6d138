/*
 * Runnable run after a login succeeds. It clears loginPending on its host and then runs a
 * DialogDismisser for it.
 */
package acc.db.arbdatabase;

/**
 * After a successful login: the login is no longer pending, so the dialog may close, and it is
 * closed.
 */
public final class LoginSuccessTask implements Runnable {
    public final ActivityHost owner;

    public LoginSuccessTask(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loginPending = false;
        new DialogDismisser(owner).run();
    }
}
