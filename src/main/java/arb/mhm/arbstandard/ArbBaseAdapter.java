package arb.mhm.arbstandard;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the library's list adapters.
 */
public abstract class ArbBaseAdapter extends BaseAdapter {

	/**
	 * Called after each row is built: long lists make many views, so when the heap is nearly
	 * full the collector is asked to run before the next rows are made.
	 */
	public void refreshSystem(Context pContext) {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		if (used > runtime.maxMemory() * 0.9) {
			ArbGlobal.addMes("refreshSystem: memory " + used / 1024 + "K");
			System.gc();
		}
	}
}
