package app.main;

/**
 * The bill editing screen of a bill pattern (Bills builds on it); everything it does stands in
 * BillScreen.
 */
public class BillEditActivity extends BillScreen {
}
