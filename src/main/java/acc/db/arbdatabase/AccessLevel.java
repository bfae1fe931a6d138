/*
 * Five access levels, declared in order from Block up to High.
 */
package acc.db.arbdatabase;

public enum AccessLevel {
    Block,
    Allow,
    Low,
    Medium,
    High
}
