package app.main;

/**
 * Base of the POS record screens (BaseScreen, and through it PosBillScreen and PosTouchBase): a
 * record screen with the bill printing and syncing of SyncActivity2; the yes/no questions
 * their line checks ask come from acc.db.arbdatabase.ArbBaseActivity.
 */
public class PosRecord extends SyncActivity2 {
}
