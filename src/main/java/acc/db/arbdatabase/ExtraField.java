/*
 * Holds the name of one extra column a card reads and saves.
 */
package acc.db.arbdatabase;

public final class ExtraField {
    public String columnName = "";
}
