package app.main;

import acc.app.accapp.PosTouchBase;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

// ==================== خيط حفظ نقطة البيع ==========
// يعيد تحميل الفاتورة وتحديث العرض داخل معاملة قاعدة بيانات في خيط منفصل

public final class PosSaveThread2 extends Thread
{

	// شاشة نقطة البيع التي تُعالج البيانات
	public final PosTouchBase posScreen;
	// GUID الفاتورة المراد تحميلها
	public final String guid;

	// ★ نأخذ شاشة نقطة البيع + GUID الفاتورة
	public PosSaveThread2(PosTouchBase parent, String guidBill)
	{
		this.posScreen = parent;
		this.guid = guidBill;
	}

	@Override
	public void run()
	{

		PosTouchBase myActivity = this.posScreen;
		String guid = this.guid;

		try
		{

			if (AppDatabase.connectDatabase(myActivity))
			{

				// نبدأ معاملة قاعدة البيانات
				AppDatabase.getDatabase().transactionBegin();

				myActivity.loadPosByGuid(guid, -1);
				myActivity.refreshView(false, false);
				myActivity.loadPosByGuid(guid, -1);

				AppDatabase.getDatabase().transactionSuccess();
			}
			else
			{
				// When the connection fails, no transaction is started and only a message is
				// shown.
				myActivity.showMes(R.string.meg_error_connecting_database);
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc713", ex);
			AppDatabase.getDatabase().transactionRollback();
			myActivity.showMesDialog(R.string.meg_error_saving, String.valueOf(ex.getMessage()));
		}
		finally
		{
			// The wait dialog is closed on success, on failure and on a failed connection.
			myActivity.closeDialogWait(null);
		}
	}

}
