/*
 * Shows the delivery bills of the current host and pattern, and lets the user act on them.
 * onCreate reads the host's print, close and delivery flags, then schedules one DeliveryPollTask.
 * reloadBillsThread runs reloadBills on a worker thread behind a progress dialog. reloadBills
 * builds SQL for the bill database's dialect, fills a new PosBillList and posts SetAdapterTask to
 * the UI thread. notifyNewBills compares a fresh count with that list's rowCount and reloads on
 * change. showBillDialog and scanned barcodes lead to a detail dialog whose buttons depend on the
 * flags. updateBillState writes through the lazily opened web connection.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ContactType;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ReportFilter;
import acc.db.arbdatabase.TitledDialog;
import acc.db.arbdatabase.ValueHolder;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.DeliveryListAdapter;
import app.main.DeliveryPollTask;
import app.main.DeliveryRecordListener;
import app.main.OptionLabels;
import app.main.PosUpdateThread;
import app.main.SaveOrderThread;
import app.main.SetAdapterTask;

import app.pos.tables.PosBillList;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.delivery.R;

import java.util.Timer;

public class MapDelivery extends ArbBaseActivity {
	
	public TextView titleView;
	public ListView billsList;
	
	public PosBillList billsController;
	
	/**
	 * Opened by connectWebDb and reused while isContact reports a connection; updateBillState is
	 * the only writer through it.
	 */
	public ArbDbSQL webDb;
	/**
	 * These defaults stay in force when the Hosts/PosPatterns join returns no row for the host:
	 * print, close and delivery stay off, and auto-print stays on.
	 */
	public boolean isPrint = false;
	public boolean isClose = false;
	public boolean isDelivery = false;
	public boolean isPrintOrdersAuto = true;
	/**
	 * Checked once in onCreate before the poll task is scheduled; finish sets it to false.
	 */
	public boolean timerEnabled = true;
	public int pendingReload = 0;
	/**
	 * Starts non-empty so the first connectWebDb call reaches the options lookup. Once the stored
	 * option is found empty, this becomes empty and every later call returns at once.
	 */
	public String webServer = "-";

// *************************************************
// * Events
// *************************************************
	public class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The refresh code only tags the log line in reloadBillsThread; it does not change
			// what is loaded.
			reloadBillsThread(1);
		}
	}

	public class QrClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Request code 6 is what onActivityResult checks to handle the scan result.
			AppDatabase.startScanner(MapDelivery.this, 6);
		}
	}
	
// *************************************************
// * Create
// *************************************************		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.map_delivery);

        try {
			// Layout titles
        	setLayoutColorAndLang();
        
    		// Menu
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new CloseClickListener());
		
			((ImageView) findViewById(R.id.imageRefresh)).setOnClickListener(new RefreshClickListener());
			((ImageView) findViewById(R.id.imageQr)).setOnClickListener(new QrClickListener());
							
			// Title
			titleView = 	((TextView) findViewById(R.id.textTitle));
			titleView.setText(AppDatabase.getLang(R.string.order_delivery));
			titleView.setOnClickListener(new ProcessorClickListener());
			titleView.setOnLongClickListener(new ProcessorLongClickListener());
			
			billsList =		((ListView) findViewById(R.id.listBills));
    		
			// Check permission
			ArbDbCursor cursor = null;
			// Only the first row is read. It supplies the host's permissions and its POS pattern's
			// auto-print option.
			try {
				String selectSql; 
				selectSql = " select Hosts.IsPrint, Hosts.IsClose, Hosts.IsDelivery, PosPatterns.IsPrintOrdersAuto from Hosts " + 
							" inner join PosPatterns on PosPatterns.GUID = Hosts.PosPatternsGUID " +
							" where Hosts.GUID = '" + AppDatabase.hostGuid + "'";
				ArbGlobal.addMes("Hosts hostGUID:" + AppDatabase.hostGuid);
				cursor = AppDatabase.getMainDb().rawQuery(selectSql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					isPrint  = cursor.getBool("IsPrint");
					isClose  = cursor.getBool("IsClose");
					// Delivery is also enabled whenever BillingUtils.accountMode is 3, even if the
					// host flag is false.
					isDelivery  = cursor.getBool("IsDelivery") || 
							BillingUtils.accountMode == 3; 
					isPrintOrdersAuto  = cursor.getBool("IsPrintOrdersAuto");
				}
			} finally {
				// The cursor is closed even if a getBool call throws; if rawQuery fails, the
				// cursor is still null and nothing is closed.
				if (cursor != null)
					cursor.close();
		    }
			
			// Timer.schedule with a single delay runs the task once, 1000 ms after creation. The
			// Handler is created here on the UI thread, so it is bound to the main looper.
			if (timerEnabled) {
				Handler timerHandler = new Handler();
		        new Timer().schedule(new DeliveryPollTask(this, timerHandler), 1000L);
			}
		} catch(Exception e) {
			ArbGlobal.addError("Acc948", e);
		}
	}
	
	@Override
	public void finish() {
		timerEnabled = false;
		super.finish();
	}
	
	
	
// *************************************************
// * Reload data prepare
// *************************************************
	
	public void reloadBillsLater () {
		// reloadBillsThread shows a ProgressDialog, which needs a looper thread, so this posts the
		// reload to the UI thread and can be called from any thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					reloadBillsThread(3);					
				} catch(Exception e) {
					ArbGlobal.addError("Acc464", e);
				}				
			}
		});
	}
	// Reload data
	
	public void reloadBillsThread(int detRefresh) {
		try {
			ArbGlobal.addMes("reloadBillsThread:" + detRefresh);
			// The worker cancels the dialog in its finally block, so it closes whether reloadBills
			// succeeds or throws.
			final ProgressDialog progress = ProgressDialog.show(this,"", getLang(R.string.loading_please_wait), true);
			new Thread() {
				public void run() {	
					try {
						reloadBills(MapDelivery.this);						
					} catch (Exception e) {
						ArbGlobal.addError("Acc526", e);
					} finally {
						progress.cancel();
					}
				};
			  }.start();
		} catch (Exception e) {
			ArbGlobal.addError("Acc1207", e);		
		}
	}
	
		
	/**
	 * Runs on the worker thread started by reloadBillsThread. It selects Pos rows with an inner
	 * join to Customers, which drops bills without a matching customer, and a left join to Hosts,
	 * which keeps bills with no host. The result goes into a fresh PosBillList, then the UI thread
	 * is asked to show it.
	 */
	public static void reloadBills(MapDelivery activity) {
		try {
			ArbGlobal.addMes("***reloadBills");
			// Check Contact
			if (!AppDatabase.checkConnection(activity)) {
				AppDatabase.showMessage(R.string.meg_error_saving);
				return;
			}

			String selectSql;
			String tablesSql;
			String whereSql;
			String orderBySql;
			
			// Tables
			selectSql = " select ";
			// MSSQL caps rows with TOP here, and other engines with LIMIT at the end. For example,
			// showMaxSearch 100 gives "select top 100 ..." or a trailing "LIMIT 100".
			if (AppDatabase.getBillDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				selectSql += " top " + Integer.toString(AppOptions.showMaxSearch);

			tablesSql = " Pos.StateBill, Pos.Number, Pos.GUID, '' as Code, ";
			
			// Time
			tablesSql += " Pos.DateTime as Time, ";
			
			// Total 
			tablesSql += " Pos.TotalNet as Price, ";
			
			// --- Name
			if (AppDatabase.getBillDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				// The display name is the bill number, then the customer record's name when
				// Pos.CustPhone is empty or the bill's own CustName otherwise, then the host name
				// or the localized "none" text, joined by the literal '/n' marker.
				tablesSql += " CONVERT(varchar, Pos.Number) ";
				tablesSql += " + '/n' + "; // br
				tablesSql += " case Pos.CustPhone " +
						"   when '' then Customers." + AppDatabase.getNameField() + 
						"   else Pos.CustName  end ";
				tablesSql += " + '/n' + coalesce(Hosts." + AppDatabase.getNameField() + ", '" + activity.getLang(R.string.none) + "') ";
			} else if (AppDatabase.getBillDb().typeSQL == ArbSQLClass.TypeSQL.MySQL
					|| AppDatabase.getBillDb().typeSQL == ArbSQLClass.TypeSQL.Web) {
					// This branch joins only the customer and host names, without the bill number
					// or the CustName choice of the MSSQL branch.
					tablesSql += " concat(coalesce(Customers." + AppDatabase.getNameField() + ", '') ";
					tablesSql += " , '/n'";
					tablesSql += " , coalesce(Hosts." + AppDatabase.getNameField() + ", '" + activity.getLang(R.string.none) + "')) ";
			} else {
				// Other engines concatenate with the standard || operator.
				tablesSql += " (coalesce(Customers." + AppDatabase.getNameField() + ", '') ";
				tablesSql += " || '/n'";
				tablesSql += " || coalesce(Hosts." + AppDatabase.getNameField() + ", '" + activity.getLang(R.string.none) + "') )";
			}
			// alias
			tablesSql += " as Name, ";
			
			// Extra GUIDs and Hold values are fetched by these numbered aliases, so their order
			// and names must stay in step with whatever reads the rows.
			tablesSql += " Customers.GUID as Extra0GUID, "; // 0:
			tablesSql += " Pos.HostGUID as Extra1GUID, "; // 1:
			tablesSql += " Pos.PosPatternsGUID as Extra2GUID, "; // 2:
			
			tablesSql += " Pos.AddressID as Hold1,"; // 1:
			tablesSql += " Pos.PayType as Hold2,"; // 2:
			tablesSql += " Pos.WebGUID as Hold3,"; // 3:
			tablesSql += " Pos.CustName as Hold4,"; // 4:
			tablesSql += " Pos.CustPhone as Hold5,"; // 5:
			tablesSql += " Pos.QtyItems as Hold6,"; //6:
			tablesSql += " Pos.Notes as Notes, NumberDay as Notes2 ";
			            
			// Tables
			tablesSql += " from Pos "
					  + " inner join Customers on Pos.CustomerGUID = Customers.GUID "
					  + " left join Hosts on Pos.HostGUID = Hosts.GUID ";
			
			// Where Host
			whereSql = " where (Pos.HostGUID = '" + AppDatabase.hostGuid + "'";
	        // This closes the parenthesis opened above. With refunds allowed, only this host's
	        // bills match; otherwise bills whose HostGUID is the all-zero GUID also match.
	        if (AppOptions.isRefundAllowed)
			   whereSql += ") ";
	        else
			   whereSql += " or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
			
			// Where Type Bill
			whereSql += " and Pos.TypeBill = " +  Integer.toString(3);
			// Where Pattern
			whereSql += " and Pos.PosPatternsGUID = '" + AppDatabase.posPatternsGuid +"' ";
			// In account mode 3, only bills with StateBill below 2 are listed.
			if (BillingUtils.accountMode == 3)
			   whereSql += " and StateBill < " +  Integer.toString(2);
			// Bills in the recycle bin or already exported are always excluded.
			whereSql +=	" and (IsRecycleBin = 0) and (IsExport = 0) ";
			
			// Order
			orderBySql = " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";

			// Limit
			String endSql = "";
			// The LIMIT variant of the row cap applies to every engine except MSSQL.
			if (AppDatabase.getBillDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				endSql += " LIMIT " + Integer.toString(AppOptions.showMaxSearch);

			// Query
			selectSql = selectSql + tablesSql + whereSql + orderBySql + endSql;
			// Each reload replaces the controller. notifyNewBills compares against this object's
			// rowCount.
			activity.billsController = new PosBillList(10);
			activity.billsController.loadRows(activity, null, AppDatabase.getBillDb(), selectSql,
					true, DbPaths.getDbFolder(), "Name",
					-1, AppOptions.isShowImageCard);
			
			// Load data
			activity.runOnUiThread(new SetAdapterTask(activity));
			activity.billsController.recordListener = new DeliveryRecordListener(activity);
				
		} catch (Exception e) {
			ArbGlobal.addError("Acc464", e);
		}	
	}	
	
	
// *************************************************
// * Notify
// *************************************************
    public static void notifyNewBills(MapDelivery activity) {
		try {
			String selectSql;
						
			// The filters repeat those of reloadBills, so the count matches what the list would
			// hold.
			selectSql = " select count(*) as Num from Pos " +
						" inner join Customers on Pos.CustomerGUID = Customers.GUID " +
						" where (Pos.HostGUID = '" + AppDatabase.hostGuid + "'";
			if (AppOptions.isRefundAllowed)
			   selectSql += ") ";
			else
			   selectSql += " or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
			selectSql += " and TypeBill = " +  Integer.toString(3);
			selectSql += " and Pos.PosPatternsGUID = '" + AppDatabase.posPatternsGuid +"' ";
			if (BillingUtils.accountMode == 3)
			   selectSql += " and StateBill < " +  Integer.toString(2);
			selectSql += " and (IsRecycleBin = 0) and (IsExport = 0) ";
			
			// The count is capped at showMaxSearch to match the capped list. For example, 150
			// matching bills with a cap of 100 count as 100, and a list already holding 100 rows
			// triggers nothing.
			int iNewCount = Math.min(AppDatabase.getBillDb().getIntSQL(selectSql, "Num", 0), AppOptions.showMaxSearch);
			// A count of zero never triggers a reload; any other difference, up or down, reloads
			// and plays the sound. If no reload has finished yet, billsController is null and the
			// exception is caught and logged.
			if (activity.billsController.rowCount != iNewCount && iNewCount != 0)	{
				activity.reloadBillsThread(5);
				
				MediaPlayer mySound = MediaPlayer.create(activity, R.raw.sms);
				mySound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						// Each player frees itself once playback ends, so repeated notifications
						// do not pile up players.
						player.release();
					}
				});
				mySound.start();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc058", e);
		}
	}
	
    /**
     * Connects lazily, then sets the state in the web database's statebill table. It returns false
     * on any exception, for example when no web server is configured and webDb is still null.
     */
    public static boolean updateBillState(MapDelivery activity, String billGUID, int iState) {
		try {			
			activity.connectWebDb();
			
			String sql = " update statebill set State = " + Integer.toString(iState) + " where BillGUID = '" + billGUID + "' ";
			ArbGlobal.addMes(sql);
			activity.webDb.execSQL(sql);
				
			return true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc143", e);
		}
		return false;
	}
	
// *************************************************
// * Show Bill Dialog
// *************************************************    
    public static void openBillDetails(MapDelivery activity, String billGUID, String posPatternsGUID) {			
    	try {
    		ArbGlobal.addMes("patternsGUID: " + posPatternsGUID);
    		// The bill and pattern GUIDs travel to PosWaiter as the "GUID" and "PatternsGUID"
    		// extras.
    		Intent i = new Intent(activity , PosWaiter.class);
			i.putExtra("GUID", billGUID);
			i.putExtra("PatternsGUID", posPatternsGUID);
    		activity.startActivity(i);
    	} catch(Exception e) {
    		ArbGlobal.addError("Acc465", e);
    	}
	}
	
    public static void printBill(MapDelivery activity, String billGUID) {
		// Printing needs both isPrint and isDelivery; otherwise the call does nothing.
		if (activity.isPrint && activity.isDelivery)
		{
			try {
				AppContext.prepareBillPrint(activity, billGUID, activity.isClose);
				
				PreviewLabels labels = new PreviewLabels(0);
				labels.label = AppDatabase.getLang(R.string.pos);
		    	AppContext.printer.printPOS(activity, billGUID, "00000000-0000-0000-0000-000000000000", true, false,
		    			 AppDatabase.userGuid, SettingsActivity.printRemoteSystem, SettingsActivity.printPreview, false, activity.isPrintOrdersAuto, labels);
		    	
		    	// The list is reloaded after printing; code 2 only tags the log.
		    	activity.reloadBillsThread(2);
			} catch(Exception e) {
				ArbGlobal.addError("Acc466", e);
				// On failure, the message is shown to the user as well as logged.
				activity.showMes(e.getMessage());	
		   	}
		}
	}
  
	/**
	 * Does nothing unless the host has delivery enabled. Otherwise it fills ten label rows from
	 * the arguments and the customer record, then wires the dialog's buttons with rules based on
	 * isPrint, isClose, isDelivery and hostGUID.
	 */
	public void showBillDialog(final String billGUID, final String custGUID,
			final String hostGUID, final String posPatternsGUID,
			final String billNumber, final int addressID, final int payMode, final String webGUID,
			final String notes, final String noDay, final String priceNet, 
			final String customerName, final String custPhone, 
			final String qty) {
		
		try {
			if (!isDelivery)
				return;
			
			ArbGlobal.addMes("open: " + billGUID);
				
			final TitledDialog deliveryDialog = new TitledDialog(this, R.layout.delivery_cust_info, R.string.information);
			String custAddress = "";
			String latitude = "";
			String longitude = "";
			// If the customer query finds no row, rows 2 to 9 keep their default values and only
			// the bill number and daily number are filled.
			ValueHolder[] valuseArr = new ValueHolder[10];
			for (int i = 0; i < 10; i++)
				valuseArr[i] = new ValueHolder();
			
			// Bill info				
			valuseArr[0].text = getLang(R.string.bill_number);
			valuseArr[0].label = billNumber;
			valuseArr[1].text = getLang(R.string.no_daily);
			valuseArr[1].label = noDay;
			
			// Customer info
			ArbDbCursor customerCursor = null;
			try {
				String selectSql = " select Customers." + AppDatabase.getNameField() + " as Name, Phone, Mobile, Address, Address2, Latitude, Longitude from Customers ";
				selectSql += " where (GUID = '" + custGUID + "') ";
				customerCursor = AppDatabase.getMainDb().rawQuery(selectSql);
				customerCursor.moveToFirst();
				if (!customerCursor.isAfterLast())
				{
					// An addressID of 1 selects Address2; any other value selects Address.
					custAddress = customerCursor.getStr((addressID == 1) ? ("Address2") : ("Address"));
					latitude  = customerCursor.getStr("Latitude");
					longitude  = customerCursor.getStr("Longitude");
					valuseArr[2].text = getLang(R.string.customer);				
					// A non-empty name stored on the bill takes precedence over the customer
					// record, and the phone at 454 is chosen the same way.
					if (!customerName.equals(""))		
						valuseArr[2].label = customerName;
					else 
						valuseArr[2].label = customerCursor.getStr("Name");
					
					valuseArr[3].text = getLang(R.string.payment_method);
					// payMode indexes OptionLabels.paymentTypes directly. An out-of-range value
					// throws, the catch at the end logs it, and no dialog is shown.
					valuseArr[3].label = getLang(OptionLabels.paymentTypes[payMode]);
					valuseArr[4].text = getLang(R.string.qty);
					valuseArr[4].label = qty;
					valuseArr[5].text = getLang(R.string.total);
					valuseArr[5].label = priceNet;
					
					valuseArr[6].text = getLang(R.string.phone);
					if (!custPhone.equals(""))			
						valuseArr[6].label = custPhone;
					else 
						valuseArr[6].label = customerCursor.getStr("Phone");
					valuseArr[6].value = ContactType.Phone;
					
					valuseArr[7].text = getLang(R.string.mobile);
					// Mobile is filled only when it differs from Phone, so the same number is not
					// listed twice.
					if (!customerCursor.getStr("Phone").equals(customerCursor.getStr("Mobile")))		
						valuseArr[7].label = customerCursor.getStr("Mobile");
					valuseArr[7].value = ContactType.Mobile;
					
					
					valuseArr[8].text = getLang(R.string.address);
					valuseArr[8].label = custAddress;
					valuseArr[8].value = ContactType.Address;
					
					valuseArr[9].text = getLang(R.string.notes);						
					valuseArr[9].label = notes;
					valuseArr[9].value = ContactType.Notes;
				}
			} finally {
				if (customerCursor != null)
					customerCursor.close();
		    }		
			
			// List
			ListView listDelivery = ((ListView) deliveryDialog.findViewById(R.id.listDelivery));
			listDelivery.setAdapter(new DeliveryListAdapter(this, listDelivery, valuseArr));
			
			// Location Button
			Button buttonClose = ((Button) deliveryDialog.findViewById(R.id.buttonLocation));
			// Final copies let the anonymous listener capture values that were reassigned above.
			final String lat = latitude;
			final String lng = longitude;
			final String address = custAddress;
			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String url;
						// Coordinates are used only when both are present; otherwise the address
						// text goes into the query.
						if (!lat.equals("") && !lng.equals(""))
							url = "http://maps.google.com/maps?q=loc:" + lat + "," + lng;
						else
							url = "http://maps.google.com/maps?q=loc:" + address;
						ArbInternet.openURL(MapDelivery.this, url);
					} catch(Exception e) {
			    		ArbGlobal.addError("Acc754", e);
			    	}					
				}
			});
			// The location button is disabled only when the coordinates are incomplete and there
			// is also no address to fall back on.
			if ((latitude.equals("") || longitude.equals("")) && custAddress.equals(""))
				buttonClose.setEnabled(false);
						
			// Details Button
			buttonClose = ((Button) deliveryDialog.findViewById(R.id.buttonDetails));
			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
				    	openBillDetails(MapDelivery.this, billGUID, posPatternsGUID);
			    	} catch(Exception e) {
			    		ArbGlobal.addError("Acc754", e);
			    	}
				}
			});
			
			// Customer Card Button
			buttonClose = ((Button) deliveryDialog.findViewById(R.id.buttonCard));
			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent i = new Intent(MapDelivery.this, CardCustomers.class);
						i.putExtra("GUID", custGUID);
						startActivity(i);
			    	} catch(Exception e) {
			    		ArbGlobal.addError("Acc754", e);
			    	}
				}
			});
			// The customer card needs print permission unless accountMode is 3.
			if (!isPrint && (BillingUtils.accountMode != 3)) {
				buttonClose.setEnabled(false);
			}
			
			// Print Button			
			buttonClose = ((Button) deliveryDialog.findViewById(R.id.buttonPrint));
			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						printBill(MapDelivery.this, billGUID);
						deliveryDialog.dismiss();
						
			    	} catch(Exception e) {
			    		ArbGlobal.addError("Acc754", e);
			    	}
				}
			});
			
			// Close Button
			buttonClose = ((Button) deliveryDialog.findViewById(R.id.buttonCloseBill));
			// The close button's label depends on whether the bill's host is the all-zero GUID.
			if (hostGUID.equals("00000000-0000-0000-0000-000000000000"))
				buttonClose.setText(getLang(R.string.order_receive));
			else
				buttonClose.setText(getLang(R.string.order_delivery));
				
			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// For an all-zero host, a SaveOrderThread runs when delivery is enabled.
						// Any other host needs isClose before a PosUpdateThread runs. The dialog
						// is dismissed in every branch, including after the permission message.
						if (hostGUID.equals("00000000-0000-0000-0000-000000000000"))
						{
							if (isDelivery) {
								// Progressbar
								ProgressDialog progress = ProgressDialog.show(MapDelivery.this, "", getLang(R.string.loading_please_wait), true);						        
						        // Start lengthy operation in a background thread
								SaveOrderThread billCopyThread = new SaveOrderThread(MapDelivery.this, billGUID, webGUID, progress);
								billCopyThread.start();
							}
						} else if (!isClose) {
							showMes(R.string.mes_you_have_power_modify);
						} else if (isDelivery) {
							// Progressbar
							ProgressDialog progress = ProgressDialog.show(MapDelivery.this, "", getLang(R.string.loading_please_wait), true);						        
					        // Start lengthy operation in a background thread
							PosUpdateThread billCopyThread = new PosUpdateThread(MapDelivery.this, billGUID, webGUID, progress);
							billCopyThread.start();
						}
						
						deliveryDialog.dismiss();						
					} catch(Exception e) {
					   	ArbGlobal.addError("Acc754", e);
				    }
				}
			});
			// This is the same condition printBill checks, so the button is only enabled when
			// printing would happen.
			if (!isPrint || !isDelivery) {
				buttonClose = ((Button) deliveryDialog.findViewById(R.id.buttonPrint));
				buttonClose.setEnabled(false);
			}
			// Without close permission, the close button stays enabled only for bills of the
			// all-zero host.
			if (!isClose)
				if (!hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
					buttonClose = ((Button) deliveryDialog.findViewById(R.id.buttonCloseBill));
					buttonClose.setEnabled(false);
				}
			
			// Cancel Button
			((Button) deliveryDialog.findViewById(R.id.buttonCancel)).setOnClickListener(new DismissClickListener(deliveryDialog));		
			// Touching outside the dialog cancels it, just like the Cancel button.
			deliveryDialog.setCanceledOnTouchOutside(true);
			deliveryDialog.show();
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc757", e);
		}
	}
	
	public void connectWebDb() {
		if (webServer.equals(""))
			return;

		try {
			// An open connection is reused. If isContact throws, the error is logged and a new
			// connection is attempted.
			if (webDb != null && webDb.isContact())
				return; // connected
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}

		try {
			// Get Server URL
			webServer = AppOptions.getOptionRaw("serverWeb", "", AppDatabase.setting);
			if (webServer.equals(""))
				return; // Check if server empty

			// Setting
			ArbSQLClass.TConnection conn = new ArbSQLClass.TConnection(0);
			conn.type = ArbSQLClass.TypeSQL.Web;
			conn.server = webServer;

			// Get db connection
			webDb = new ArbDbSQL(this, conn, false);
			// The result of open is only logged; webDb is kept even when it is false, and later
			// calls try isContact on it.
			boolean b = webDb.open();
			ArbGlobal.addMes(b ? "ExportWeb: true" : "ExportWeb: false");

		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
	}
	
// *************************************************
// * On Activity Result
// *************************************************		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// This matches the request code passed to startScanner by QrClickListener.
		if(requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) {

					String contents = intent.getStringExtra("SCAN_RESULT").trim();
					
					ReportFilter repo = AppDatabase.parseBarcode(contents);
				
					// The scan is ignored when the barcode yields neither a valid GUID nor a
					// non-zero number.
					if (!ArbSQLGlobal.isValueGUID(repo.guid) && repo.number == 0)
						return;

					ArbDbCursor cursor = null;
					try {
						String selectSql = "";
						
						// An all-zero GUID with a number searches by Number, and any valid GUID
						// searches by GUID. A search by number does not filter by pattern, and
						// only the first row is used.
						if (repo.guid.equals("00000000-0000-0000-0000-000000000000") && repo.number != 0){
							// Search by bill number
							selectSql = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, WebGUID, QtyItems, PosPatternsGUID, AddressID, Notes, PayType, TotalNet, CustName, CustPhone from Pos ";
							selectSql += " where (Number = " + Integer.toString(repo.number) + ") ";

						} else if (ArbSQLGlobal.isValueGUID(repo.guid)) {
							// Search by bill guid
							selectSql = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, WebGUID, QtyItems, PosPatternsGUID, AddressID, Notes, PayType, TotalNet, CustName, CustPhone from Pos ";
							selectSql += " where (GUID = '" + repo.guid + "') ";
						} else {
							return;
						}
						cursor = AppDatabase.getBillDb().rawQuery( selectSql);
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {
							String billGUID = cursor.getGuid("GUID");
							String custGUID = cursor.getGuid("CustomerGUID");
							String hostGUID = cursor.getGuid("HostGUID");
							String billNumber = cursor.getStr("Number");
							String posPatternsGUID = cursor.getGuid("PosPatternsGUID");
							String noDay = AppContext.formatNumberDay(cursor.getInt("NumberDay"));
							int addressID = cursor.getInt("AddressID");
							int payMode = cursor.getInt("PayType");
							String webGUID = cursor.getGuid("WebGUID");
							String notes = cursor.getStr("Notes");
							String qty = BillingUtils.formatQty(cursor.getDouble("QtyItems"), false);
							String priceNet = BillingUtils.formatPrice(cursor.getDouble("TotalNet"), false);
							String customerName = cursor.getStr("CustName");
							String custPhone = cursor.getStr("CustPhone");
							
							// The dialog opens only for a non-zero bill GUID, and showBillDialog
							// itself still returns early when delivery is disabled.
							if (!billGUID.equals("00000000-0000-0000-0000-000000000000"))
								showBillDialog(billGUID, custGUID, hostGUID, posPatternsGUID, billNumber, addressID,
										payMode, webGUID, notes, noDay, priceNet, customerName, custPhone, qty);
						}				
					} finally {
						if (cursor != null)
							cursor.close();
				    }
	    
				} else if (resultCode == RESULT_CANCELED) {
					AppDatabase.showMessage(R.string.cancel_barcode);
				}				
			} catch (Exception e) {
				ArbGlobal.addError("Acc058", e);
			}

		}
	}

// *************************************************
// * Resume
// *************************************************
	@Override 
	public void onResume() {
		super.onResume();
		
		// The list reloads on every resume, which includes the first start right after onCreate;
		// code 4 only tags the log.
		reloadBillsThread(4);
	}
	
	
// *************************************************
// ** Start/Stop engine
// *************************************************
	@Override
    public void onStart() {
        super.onStart();       
    }
    @Override
    public void onStop() {
        super.onStop();
    }

}
