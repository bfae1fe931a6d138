/*
 * Holds a pair of x and y offsets, both starting at zero.
 */
package report;

public final class GridOffset {
    public int xOffset = 0;
    public int yOffset = 0;
}
