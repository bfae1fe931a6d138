/*
 * Plain mutable record of code, label, number, kind and level; level starts at 0.
 */
package acc.db.arbdatabase;

public final class RecordInfo {
    public String code;
    public String label;
    public int number;
    public int kind;
    public int level;

    public RecordInfo() {
        level = 0;
    }
}
