/*
 * Three size levels, declared in order: Small, Medium, Large.
 */
package acc.db.arbdatabase;

public enum SizeLevel {
    Small,
    Medium,
    Large
}
