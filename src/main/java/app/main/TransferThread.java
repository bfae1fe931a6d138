package app.main;

import acc.app.accapp.TransferOperation;
import acc.db.arbdatabase.AppDatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class TransferThread extends Thread
	{
		public final TransferOperation operation;
		public final boolean forceMode;
		public final boolean showProgress;
		public final View view;
		public final void run()
		{
			TransferOperation operation = this.operation;
			try {
				// The transfer data is built on this worker thread just before the call.
				// Prints the saved transfer the way TransferSaveThread does after a save.
				operation.printTicket(forceMode, AppDatabase.branchGuid, showProgress, TransferOperation.buildTitlePreview(operation));
			} catch (Exception ex) {
				ArbGlobal.addError("Acc1130", ex);
			} finally {
				// Placed in finally so the wait dialog closes even if the transfer throws.
				operation.closeDialogWait(view);
			}
		}
		public TransferThread(TransferOperation operation, View view, boolean showProgress)
		{
			this.operation = operation;
			// This constructor never enables force mode.
			this.forceMode = false;
			this.showProgress = showProgress;
			this.view = view;
		}
	}
