/*
 * Turns two colour resource ids into colour values through the context's resources, and exposes
 * the results twice: as primaryColor and secondaryColor, and again as oldColor and newColor.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPair {
	/** The background colour to replace (the primary) and its replacement (the secondary). */
	public int newColor = 0;
	public int oldColor = 0;

    public int primaryColor;
    public int secondaryColor;

    public ColorPair(AppContext context, int primaryResId, int secondaryResId) {
        // Both colours start at 0, so an id of 0, or a lookup that throws, leaves that colour at
        // 0.
        primaryColor = 0;
        secondaryColor = 0;
        try {
            // Only resolve colors for non-zero resource ids.
            if (primaryResId != 0) {
                primaryColor = context.getResources().getColor(primaryResId);
            }
            if (secondaryResId != 0) {
                secondaryColor = context.getResources().getColor(secondaryResId);
            }
        } catch (Exception ex) {
            // If the primary lookup throws, the secondary is never tried; the error is logged and
            // construction still finishes.
            ArbGlobal.addError("ArbActivity 005", ex);
        }
        // These copies run after the try, so oldColor and newColor always match primaryColor and
        // secondaryColor.
        oldColor = primaryColor;
        newColor = secondaryColor;
    }
}
