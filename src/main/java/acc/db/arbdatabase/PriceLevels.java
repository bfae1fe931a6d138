/*
 * Exposes the extended price level column names of DbPaths under a second name.
 */
package acc.db.arbdatabase;

/** The price columns of a material by price level (DbPaths.PRICE_LEVELS_EXTENDED). */
public final class PriceLevels {
    public static final String[] extendedLevels = DbPaths.PRICE_LEVELS_EXTENDED;
}
