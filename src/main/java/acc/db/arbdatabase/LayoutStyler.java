package acc.db.arbdatabase;

/** Layer of the activity chain between ArbActivityBase and ArbBaseActivity. */
public class LayoutStyler extends ArbActivityBase {
}
