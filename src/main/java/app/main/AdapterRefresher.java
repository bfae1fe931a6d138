/*
 * Wraps PosItemsAdapter.notifyDataSetChanged in a Runnable so the refresh can be posted elsewhere.
 */
package app.main;

public final class AdapterRefresher implements Runnable {
	public final PosItemsAdapter	adapter;

	public AdapterRefresher(PosItemsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override public final void run() {
		adapter.notifyDataSetChanged();
	}
}
