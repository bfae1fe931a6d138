package acc.db.arbdatabase;

/** Root of the app's activities, on the base library's activity. */
public class BaseActivity extends arb.mhm.arbactivity.ArbBaseActivity {
}
