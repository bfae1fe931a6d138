/*
 * Three named result values, Recovery, Open and Error, with no fields.
 */
package acc.db.arbdatabase;

public enum DbOpenResult {
    Recovery,Open,Error
}
