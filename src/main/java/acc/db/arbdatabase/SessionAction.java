package acc.db.arbdatabase;

/**
 * The two session events: logging in and logging out.
 */
public enum SessionAction {
    Login,
    Logout;

    SessionAction() {
    }
}
