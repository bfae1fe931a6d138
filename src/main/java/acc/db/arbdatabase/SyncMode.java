/*
 * Three modes, Auto, Fast and Full, declared in that order.
 */
package acc.db.arbdatabase;

public enum SyncMode {
    Auto,
    Fast,
    Full
}
