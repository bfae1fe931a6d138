/*
 * Carries the adapter and the row position, so the dialog's answer can be tied back to one visit
 * row.
 */
package app.main;

/**
 * The visit row a customer info dialog was opened for; markVisited closes that visit with the
 * note entered.
 */
public final class VisitNoteListener implements CustomerInfoDialog.Listener {
    public final VisitedListAdapter adapter;
    public final int rowIndex;

    public VisitNoteListener(VisitedListAdapter adapter, int rowIndex) {
        this.adapter = adapter;
        this.rowIndex = rowIndex;
    }
}
