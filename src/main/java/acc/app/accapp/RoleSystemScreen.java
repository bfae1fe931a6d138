/*
 * Shows queue numbers from the RoleSystem table full screen, with the newest number in a
 * highlighted first slot. onCreate picks one of two layouts by setting, opens a PosCustomerScreen
 * and binds 21 RowSlots, each pairing a number view with its row layout. It hides every row but
 * the first, applies text sizes and schedules one RefreshTask. The static refreshRows queries up
 * to 21 pending entries, fills the slots newest first, plays a tone when the newest number changes
 * and swaps the first slot's colors on each call. Across calls it keeps its state in lastNumber
 * and backGreen.
 */
package acc.app.accapp;

import app.main.FullscreenActivity;
import app.main.PosCustomerScreen;
import app.main.RefreshTask;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SizeLevel;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.Timer;

public class RoleSystemScreen extends FullscreenActivity {

	/**
	 * Caps the refresh query and sizes its result buffer. applyStyle also derives its size boost
	 * from it: 21 - 11 = 10.
	 */
	public static final int NumberOfRows = 21;

	// Member Attributes

	public RowSlot[] rowSlots;

	public PosCustomerScreen syncClient;
	public TextView titleView1;
	public TextView titleView2;

	/**
	 * Loaded in onCreate from settings colors converted by ArbConvert. selectedColor and
	 * normalColor alternate on slot 0 during refreshes, and borderColor paints the outer layout.
	 */
	public int normalColor, selectedColor, borderColor;
	public boolean started = true;
	/**
	 * The newest number shown at the previous refresh, where 0 means none yet. The first refresh
	 * that finds any number therefore plays a tone.
	 */
	public int lastNumber = 0;
	/**
	 * Flipped at the start of each color update, so starting at true makes the first refresh show
	 * white on normalColor.
	 */
	public boolean backGreen = true;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			selectedColor = SettingsActivity.greenColor;
			selectedColor = ArbConvert.getColorHexTrans(selectedColor);
			normalColor = SettingsActivity.blueColor;
			normalColor = ArbConvert.getColorHexTrans(normalColor);
			borderColor = SettingsActivity.lightGrayColor;
			borderColor = ArbConvert.getColorHexTrans(borderColor);

			// load the screen
			if (SettingsActivity.showPosScreen == true)
				setContentView(R.layout.role_system_screen_style1);
			else
				setContentView(R.layout.role_system_screen_style2);

			setLayoutColorAndLang();

			// load the main layout
			findViewById(R.id.layoutRoleSystem).setVisibility(View.VISIBLE);

			// Both settings construct the same PosCustomerScreen type and show it the same way.
			if (SettingsActivity.showPosScreen == true)
				syncClient = new PosCustomerScreen();
			else
				syncClient = new PosCustomerScreen();
			syncClient.show(this, null, "Consumer");

			// make the structure
			rowSlots = new RowSlot[21];
			// Slot objects must exist before the view lookups below assign into them.
			for (int i = 0; i < rowSlots.length; ++i)
				rowSlots[i] = new RowSlot();

			// Number Text Boxes
			rowSlots[20].numberView = (TextView) findViewById(R.id.textRoleSystem20);
			rowSlots[19].numberView = (TextView) findViewById(R.id.textRoleSystem19);
			rowSlots[18].numberView = (TextView) findViewById(R.id.textRoleSystem18);
			rowSlots[17].numberView = (TextView) findViewById(R.id.textRoleSystem17);
			rowSlots[16].numberView = (TextView) findViewById(R.id.textRoleSystem16);
			rowSlots[15].numberView = (TextView) findViewById(R.id.textRoleSystem15);
			rowSlots[14].numberView = (TextView) findViewById(R.id.textRoleSystem14);
			rowSlots[13].numberView = (TextView) findViewById(R.id.textRoleSystem13);
			rowSlots[12].numberView = (TextView) findViewById(R.id.textRoleSystem12);
			rowSlots[11].numberView = (TextView) findViewById(R.id.textRoleSystem11);
			rowSlots[10].numberView = (TextView) findViewById(R.id.textRoleSystem10);
			rowSlots[9].numberView = (TextView) findViewById(R.id.textRoleSystem09);
			rowSlots[8].numberView = (TextView) findViewById(R.id.textRoleSystem08);
			rowSlots[7].numberView = (TextView) findViewById(R.id.textRoleSystem07);
			rowSlots[6].numberView = (TextView) findViewById(R.id.textRoleSystem06);
			rowSlots[5].numberView = (TextView) findViewById(R.id.textRoleSystem05);
			rowSlots[4].numberView = (TextView) findViewById(R.id.textRoleSystem04);
			rowSlots[3].numberView = (TextView) findViewById(R.id.textRoleSystem03);
			rowSlots[2].numberView = (TextView) findViewById(R.id.textRoleSystem02);
			rowSlots[1].numberView = (TextView) findViewById(R.id.textRoleSystem01);
			rowSlots[0].numberView = (TextView) findViewById(R.id.textRoleSystem00);

			// row layouts
			if (SettingsActivity.showPosScreen == true) {
				// Layout style 1 puts two slots in each row layout and leaves slot 0 alone, so 21
				// slots map onto 11 layouts. Making either slot of a pair visible shows the shared
				// row.
				rowSlots[20].rowLayout = (LinearLayout) findViewById(R.id.layoutRole10);
				rowSlots[19].rowLayout = (LinearLayout) findViewById(R.id.layoutRole10);
				rowSlots[18].rowLayout = (LinearLayout) findViewById(R.id.layoutRole09);
				rowSlots[17].rowLayout = (LinearLayout) findViewById(R.id.layoutRole09);
				rowSlots[16].rowLayout = (LinearLayout) findViewById(R.id.layoutRole08);
				rowSlots[15].rowLayout = (LinearLayout) findViewById(R.id.layoutRole08);
				rowSlots[14].rowLayout = (LinearLayout) findViewById(R.id.layoutRole07);
				rowSlots[13].rowLayout = (LinearLayout) findViewById(R.id.layoutRole07);
				rowSlots[12].rowLayout = (LinearLayout) findViewById(R.id.layoutRole06);
				rowSlots[11].rowLayout = (LinearLayout) findViewById(R.id.layoutRole06);
				rowSlots[10].rowLayout = (LinearLayout) findViewById(R.id.layoutRole05);
				rowSlots[9].rowLayout = (LinearLayout) findViewById(R.id.layoutRole05);
				rowSlots[8].rowLayout = (LinearLayout) findViewById(R.id.layoutRole04);
				rowSlots[7].rowLayout = (LinearLayout) findViewById(R.id.layoutRole04);
				rowSlots[6].rowLayout = (LinearLayout) findViewById(R.id.layoutRole03);
				rowSlots[5].rowLayout = (LinearLayout) findViewById(R.id.layoutRole03);
				rowSlots[4].rowLayout = (LinearLayout) findViewById(R.id.layoutRole02);
				rowSlots[3].rowLayout = (LinearLayout) findViewById(R.id.layoutRole02);
				rowSlots[2].rowLayout = (LinearLayout) findViewById(R.id.layoutRole01);
				rowSlots[1].rowLayout = (LinearLayout) findViewById(R.id.layoutRole01);
				rowSlots[0].rowLayout = (LinearLayout) findViewById(R.id.layoutRole00);

				// title layout
				titleView1 = (TextView) findViewById(R.id.textRoleSystemTitle1);
			} else {
				// Layout style 2 gives every slot its own row. Only this layout has a second
				// title, so titleView2 stays null in style 1, which applyStyle checks.
				rowSlots[20].rowLayout = (LinearLayout) findViewById(R.id.layoutRole20);
				rowSlots[19].rowLayout = (LinearLayout) findViewById(R.id.layoutRole19);
				rowSlots[18].rowLayout = (LinearLayout) findViewById(R.id.layoutRole18);
				rowSlots[17].rowLayout = (LinearLayout) findViewById(R.id.layoutRole17);
				rowSlots[16].rowLayout = (LinearLayout) findViewById(R.id.layoutRole16);
				rowSlots[15].rowLayout = (LinearLayout) findViewById(R.id.layoutRole15);
				rowSlots[14].rowLayout = (LinearLayout) findViewById(R.id.layoutRole14);
				rowSlots[13].rowLayout = (LinearLayout) findViewById(R.id.layoutRole13);
				rowSlots[12].rowLayout = (LinearLayout) findViewById(R.id.layoutRole12);
				rowSlots[11].rowLayout = (LinearLayout) findViewById(R.id.layoutRole11);
				rowSlots[10].rowLayout = (LinearLayout) findViewById(R.id.layoutRole10);
				rowSlots[9].rowLayout = (LinearLayout) findViewById(R.id.layoutRole09);
				rowSlots[8].rowLayout = (LinearLayout) findViewById(R.id.layoutRole08);
				rowSlots[7].rowLayout = (LinearLayout) findViewById(R.id.layoutRole07);
				rowSlots[6].rowLayout = (LinearLayout) findViewById(R.id.layoutRole06);
				rowSlots[5].rowLayout = (LinearLayout) findViewById(R.id.layoutRole05);
				rowSlots[4].rowLayout = (LinearLayout) findViewById(R.id.layoutRole04);
				rowSlots[3].rowLayout = (LinearLayout) findViewById(R.id.layoutRole03);
				rowSlots[2].rowLayout = (LinearLayout) findViewById(R.id.layoutRole02);
				rowSlots[1].rowLayout = (LinearLayout) findViewById(R.id.layoutRole01);
				rowSlots[0].rowLayout = (LinearLayout) findViewById(R.id.layoutRole00);

				// title layout
				titleView1 = (TextView) findViewById(R.id.textRoleSystemTitle1);
				titleView2 = (TextView) findViewById(R.id.textRoleSystemTitle2);
			}

			// hide all rows except the first
			for (int i = 1; i < rowSlots.length; ++i)
				rowSlots[i].rowLayout.setVisibility(View.GONE);

			// border color
			LinearLayout T = (LinearLayout) findViewById(R.id.layoutBorderRole);
			// The same layout both draws the border and accepts the long press that asks to close
			// the window.
			T.setBackgroundColor(borderColor);

			// close windows
			T.setOnLongClickListener(new CloseWindowListener());

			// change index of activity //
			if (AppOptions.indexRunActivity != 1) {
				// Settings are saved only when the stored activity index changes.
				AppOptions.indexRunActivity = 1;
				AppOptions.saveSettingsNow();
			}

		} catch (Exception ex) {
			ArbGlobal.addError("Acc690", ex);
		}

		// apply style
		applyStyle();

		// schedule the refresh task
		Handler handler = new Handler();
		final Timer mTimer = new Timer();
		final RefreshTask task = new RefreshTask(this, handler);
		// This overload of Timer.schedule runs the task once after a delay in milliseconds:
		// timerScreenSaver 50 gives 5000 ms.
		mTimer.schedule(task, SettingsActivity.timerScreenSaver * 100);

		hideSystemUi();
	}

	@Override
	public final void onDestroy() {
		try {
			// started is cleared before the customer screen is dismissed and the activity torn
			// down.
			started = false;
			if (syncClient != null)
				syncClient.dismiss();
			super.onDestroy();

		} catch (Exception ex) {
			ArbGlobal.addError("Acc691", ex);
		}
	}

	public final void applyStyle() {
		try {

			// The title's current typeface is reused so every view gets the same family in bold.
			Typeface tf = titleView1.getTypeface();

			// set style
			SizeLevel type = AppOptions.typeSize;
			int textSize;
			// Base sizes are 25, 33 or 41 for small, medium and any other size level.
			if (type == SizeLevel.Small)
				textSize = 25;
			else if (type == SizeLevel.Medium)
				textSize = 33;
			else
				textSize = 41;

			// adjust the size of the row
			int screenSaver = (NumberOfRows - 11) - SettingsActivity.maximumRoleSystem2;
			// Fewer visible rows get bigger text: 5 units per row below 10. With Medium and
			// maximumRoleSystem2 of 6, the boost is 10 - 6 = 4, so 33 + 20 = 53. At 10 or more
			// rows nothing is added.
			if (screenSaver > 0)
				textSize = textSize + (screenSaver * 5);

			for (int i = 0; i < rowSlots.length; ++i)
				rowSlots[i].numberView.setTextSize(textSize);

			titleView1.setTextSize(textSize);
			titleView1.setTypeface(tf, Typeface.BOLD);

			if (titleView2 != null) {
				titleView2.setTextSize(textSize);
				titleView2.setTypeface(tf, Typeface.BOLD);
			}

			for (int i = 0; i < rowSlots.length; ++i) {
				rowSlots[i].numberView.setTypeface(tf, Typeface.BOLD);
			}

			// format
			rowSlots[0].numberView.setTextColor(Color.WHITE);
			rowSlots[0].numberView.setBackgroundColor(Color.BLUE);
			// Slot 0 holds the newest number and gets the largest text: 53 becomes 63 in style 1
			// or 318 in style 2.
			if (SettingsActivity.showPosScreen == true)
				rowSlots[0].numberView.setTextSize(textSize + 10);
			else
				rowSlots[0].numberView.setTextSize(textSize * 6);

		} catch (Exception ex) {
			ArbGlobal.addError("Acc690", ex);
		}
	}

	public static void refreshRows(RoleSystemScreen screen) {

		try {

			// Takes at most NumberOfRows rows, using top for MSSQL and LIMIT for other dialects,
			// so the cursor can never overrun the 21-entry buffer.
			String query = (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select "
					+ " top "
					+ Integer.toString(RoleSystemScreen.NumberOfRows)
					: " select ");

			query += " Pos.NumberDay, RoleSystem.DateTime from RoleSystem ";

			query += " inner join Pos on Pos.GUID = RoleSystem.GUID ";

			// Only entries with State 0 whose bill is active (state 2, not in the recycle bin) are
			// counted.
			query += " where (RoleSystem.State = 0) "
					+ " and (Pos.IsRecycleBin = 0) " + " and (Pos.StateBill = 2) ";

			if (SettingsActivity.showPostedBillRole == false)
				query += " and (Pos.IsExport = 0) ";

			// A typeRoleSystem of 0 means no filter, and any higher value matches TypeBill one
			// lower: 1 selects TypeBill 0.
			if (SettingsActivity.typeRoleSystem > 0)
				query += " and (Pos.TypeBill = "
						+ Integer.toString(SettingsActivity.typeRoleSystem - 1) + ") ";

			// Newest first, so index 0 receives the most recent entry.
			query += " order by RoleSystem.DateTime DESC ";

			if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				query += " LIMIT " + Integer.toString(RoleSystemScreen.NumberOfRows);
			}

			// load data
			ArbDbCursor cursor = null;
			// 0 marks an empty slot, so a bill whose NumberDay is 0 is treated as empty and
			// hidden.
			int[] nums = new int[NumberOfRows];
			for (int i = 0; i < nums.length; ++i)
				nums[i] = 0;
			try {

				cursor = AppDatabase.getDb().rawQuery(query);
				cursor.moveToFirst();
				// Starting at -1 and incrementing before the write puts the first row in nums[0].
				int i = -1;
				while (cursor.isAfterLast() == false) {
					i++;
					nums[i] = cursor.getInt("NumberDay");
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// get the last number
			int lastNum = 0;
			// Rows fill from index 0 without gaps, so the first nonzero entry is nums[0] whenever
			// any row came back, otherwise 0.
			for (int i = 0; i < nums.length; ++i)
				if (nums[i] != 0) {
					lastNum = nums[i];
					break;
				}

			// display the data
			for (int i = 0; i < nums.length; ++i) {
				screen.rowSlots[i].numberView.setText(Integer.toString(nums[i]));
				// An empty slot hides only its number view and leaves the row layout as it was.
				// Rows 1 to 20 start GONE, and a style 1 row shared with a filled slot stays
				// shown.
				if (nums[i] == 0)
					screen.rowSlots[i].numberView.setVisibility(View.INVISIBLE);
				else {
					// maximumRoleSystem2 caps the number of visible slots: with 6, slots 0 to 5
					// show and later filled slots are hidden with their rows.
					if (SettingsActivity.maximumRoleSystem2 <= i) {
						screen.rowSlots[i].numberView.setVisibility(View.INVISIBLE);
						screen.rowSlots[i].rowLayout.setVisibility(View.GONE);
					} else {
						screen.rowSlots[i].numberView.setVisibility(View.VISIBLE);
						screen.rowSlots[i].rowLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			// With rows 57 and 56 after a previous newest of 56, lastNum is 57, so the tone plays
			// once and 57 is stored. An empty result gives 0, which plays again only if a number
			// was shown before.
			if (lastNum != screen.lastNumber) {
				screen.lastNumber = lastNum;
				MediaPlayer mp = null;
				if (SettingsActivity.reservedCounter == 1) {
					mp = MediaPlayer.create(screen,
							R.raw.tone2);
				} else {
					mp = MediaPlayer.create(screen,
							R.raw.tone);
				}
				// Each tone gets its own player, which is released once it finishes playing.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}

			// Runs on every successful refresh, so slot 0 alternates between black on
			// selectedColor and white on normalColor, giving a blink at the refresh rate.
			screen.backGreen = !screen.backGreen;
			if (screen.backGreen == true) {
				screen.rowSlots[0].numberView.setTextColor(Color.BLACK);
				screen.rowSlots[0].numberView.setBackgroundColor(screen.selectedColor);
			} else {
				screen.rowSlots[0].numberView.setTextColor(Color.WHITE);
				screen.rowSlots[0].numberView.setBackgroundColor(screen.normalColor);
			}

		} catch (Exception ex) {
			ArbGlobal.addError("Acc1202", ex);
			try {
				// After any failure the connection is probed, and the user is told only when the
				// database cannot be reached.
				if (AppDatabase.checkConnection(screen) == false)
					screen.showMes(R.string.meg_error_connecting_database);
			} catch (Exception ex_new) {
				ArbGlobal.addError("Acc1203", ex_new);
			}
		}
	}

	public final class CloseWindowListener implements View.OnLongClickListener {

		/**
		 * Returning true consumes the long press so no ordinary click follows it.
		 */
		@Override
		public final boolean onLongClick(View arg0) {
			showMessageCloseWindow();
			return true;
		}

	}

	/**
	 * Groups one number view with the row layout that contains it. In style 1 two slots refer to
	 * the same layout.
	 */
	public final class RowSlot {

		public TextView numberView;
		public LinearLayout rowLayout;

	}
}
