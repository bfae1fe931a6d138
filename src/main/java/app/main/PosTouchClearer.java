/*
 * Runnable that resets pos.lastMatsSql to an empty string each time it runs.
 */
package app.main;

import acc.app.accapp.PosTouchBase;

public final class PosTouchClearer implements Runnable {
	public final PosTouchBase pos;
    public PosTouchClearer(PosTouchBase pos){
        this.pos = pos;
    }
    @Override
    public final void run() {
        pos.lastMatsSql = "";
    }
}
