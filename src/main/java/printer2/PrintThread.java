/*
 * Queues one bitmap page in a PrinterBase and drives printing from a background thread. The pages
 * array and lastPage are shared with other PrintThread runs. If no stored page is selected, the
 * queue is emptied and its bitmaps recycled first. Otherwise the page goes after lastPage, or into
 * the first empty or unselected slot when the array is full. A thread waiting while queue.printing
 * is set gives up once another thread has moved lastPage.
 */
package printer2;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

public final class PrintThread extends Thread {

	public final PrinterBase queue;
	public final Bitmap bitmap;

	public final boolean cutAfter;

	public PrintThread(final PrinterBase printerBase, final Bitmap bitmap, final boolean cutAfter) {
		super();
		queue = printerBase;
		this.bitmap = bitmap;
		this.cutAfter = cutAfter;
	}

	@Override
	public final void run() {
		final PrinterBase queue = this.queue;
			try {
				PrinterBase.log("printBill:01");
				int i1 = 0;
				// A selected page breaks out of the whole block and skips i1 = 1. With lastPage at
				// -1 the loop does not run, so an empty queue is also cleared.
				FIND_SELECTED: {
					for (int i = 0; i <= queue.lastPage; i++) {
						if (queue.pages[i].selected) {
							break FIND_SELECTED;
						}
					}
					i1 = 1;
				}

				if (i1!=0) {
					PrinterBase.log("printBill:02");
					queue.lastPage = -1;
					for (i1 = 0; i1 < queue.pages.length; i1++) {
						if (queue.pages[i1] == null) {
							continue;
						}
						if ((queue.pages[i1].bitmap != null) && !queue.pages[i1].bitmap.isRecycled()) {
							PrinterBase.recycledCount++;
							queue.pages[i1].bitmap.recycle();
							queue.pages[i1].bitmap = null;
						}
						queue.pages[i1] = null;
					}
				}
				
				PrinterBase.log("printBill:03");
				// With a pages array of 3 and lastPage 2 this gives 3, which fails the bound test
				// below and falls to the full-memory path with lastPage restored to 2.
				final int lastPage = ++queue.lastPage;
				PrinterBase.printCount++;
				final int length = queue.pages.length;
				final boolean cutAfter = this.cutAfter;
				final Bitmap bitmap = this.bitmap;

				if (lastPage < length) {
					PrinterBase.log("printBill:04");
					queue.pages[queue.lastPage] = new PrintPage(bitmap, cutAfter);
					PrinterBase.log("printBill:05");
					// Polls every millisecond; if a newer page moved lastPage, that thread takes
					// over printing and this one returns.
					while (queue.printing) {
						ArbGlobal.sleepThread(1L);
						if (lastPage != queue.lastPage) {
							return;
						}
					}
					PrinterBase.log("printBill:06");
					final boolean printing = queue.printPendingPages();
					PrinterBase.log("printBill:07");
					// When printPendingPages returns false, the check counter is reset and a
					// status check is scheduled; otherwise checkScheduled is cleared.
					if (!printing) {
						PrinterBase.log("printBill:08");
						queue.checkCount = 0;
						queue.scheduleStatusCheck();
					} else {
						queue.checkScheduled = false;
					}
					PrinterBase.log("printBill:09");
					return;
				}
				queue.lastPage = lastPage - 1;

				PrinterBase.log("----------Full Memory----------");
				for (i1 = 0; i1 < queue.pages.length; i1++) {
					if ((queue.pages[i1] != null) && !queue.pages[i1].selected) {
						break;
					}
					// Every stored page still waits to print: print them (or wait a second for
					// the print that runs, or for a printer that failed), then look again from the
					// first page, so that this page is kept.
					if (i1 == queue.pages.length - 1) {
						if (queue.printing || !queue.printPendingPages())
							ArbGlobal.sleepThread(1000L);
						i1 = -1;
					}
				}
				// i1 is the first slot that is empty or not selected, and the new page replaces
				// it.
				queue.pages[i1] = new PrintPage(bitmap, cutAfter);
				if (!queue.printing) {
					queue.printPendingPages();
				}
			} catch (final Exception e) {
				// printing errors are ignored
			}
	}
}
