/*
 * Checks the app's resources without running its screens. Every layout in R.layout must inflate,
 * chosen layouts must hold the view ids and classes their screens look up, and printer model
 * arrays must be long enough for the positions the code selects. The library's R ids must also map
 * to the same resource names in the merged app. Each test builds a bare Activity only to get a
 * themed LayoutInflater and Resources.
 */
package com.taldavik.delivery.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.delivery.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout inflates, and the views the code looks up stand in them with the types it casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<>();
		int count = 0;
		// Every public field of R.layout is a layout id, found by reflection, so a new layout is
		// covered without editing the test.
		for (Field f : R.layout.class.getFields()) {
			count++;
			try {
				// Inflated with no parent, so each layout's root stands alone and its own layout
				// params are not applied.
				View v = inflater.inflate(f.getInt(null), null);
				if (v == null) failed.add(f.getName() + ": null");
			} catch (Throwable e) {
				// The innermost cause is kept because inflate wraps the failing view's exception;
				// all failures are gathered and reported in one assertion instead of stopping at
				// the first.
				Throwable c = e;
				while (c.getCause() != null) c = c.getCause();
				failed.add(f.getName() + ": " + c);
			}
		}
		assertTrue(failed.size() + " of " + count + " failed:\n" + String.join("\n", failed), failed.isEmpty());
	}

	@Test
	public void layoutsHoldTheViewsTheirCodeFinds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// the account card: its own fields (typed as CardAccounts casts them) and the record toolbar
		View card = inflater.inflate(R.layout.card_accounts, null);
		// Class names are compared as strings, so the test pins the exact custom view classes the
		// card declares.
		assertEquals("acc.app.acclib.AccountsEdit", card.findViewById(R.id.editParent).getClass().getName());
		assertEquals("acc.db.arbdatabase.ArbDBEditTotal", card.findViewById(R.id.editNumber).getClass().getName());
		assertEquals(View.GONE, card.findViewById(R.id.layoutCost).getVisibility());
		// a tabbed card: each tab's content sits in the TabHost
		View users = inflater.inflate(R.layout.card_users, null);
		TabHost host = users.findViewById(R.id.tab_host);
		assertTrue(host.findViewById(R.id.tabPOS) instanceof LinearLayout);
		// the report preview: the column views ReportPreviewAdapter finds by name, the list and the totals
		View preview = inflater.inflate(R.layout.report_preview, null);
		Resources res = activity.getResources();
		// The id is looked up by name at run time, as the adapter builds names such as text12 and
		// textTotal09; a missing name gives 0, and findViewById then fails the instanceof check.
		int text12 = res.getIdentifier("text12", "id", activity.getPackageName());
		assertTrue(preview.findViewById(text12) instanceof TextView);
		assertTrue(inflater.inflate(R.layout.box_preview, null).findViewById(text12) instanceof TextView);
		assertTrue(preview.findViewById(R.id.listReport) instanceof ListView);
		assertTrue(preview.findViewById(res.getIdentifier("textTotal09", "id", activity.getPackageName())) instanceof TextView);
	}

	@Test
	public void printerListsReachTheModelsTheirCodeSelects() {
		Resources res = Robolectric.buildActivity(Activity.class).setup().get().getResources();
		// CardPrinters selects Bixolon model 13 by default; PrinterConnection takes 59-85 for Bixolon, 86 up for Epson
		assertTrue(res.getStringArray(R.array.printer_list_bixolon).length > 13);
		String[] thermal = res.getStringArray(R.array.printer_list_mhm);
		// Indexes 59 and 85 bound the Bixolon range and 86 starts Epson, so the array must have at
		// least 87 entries.
		assertTrue(thermal[59].startsWith("Bixolon") && thermal[85].startsWith("Bixolon") && thermal[86].startsWith("Epson"));
		assertTrue(res.getStringArray(R.array.printer_list_sunmi).length > 0 && res.getStringArray(R.array.printer_list_pc).length > 0);
	}

	@Test
	public void bothRClassesNameTheirResources() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Resources res = activity.getResources();
		assertEquals("card_accounts", res.getResourceEntryName(R.layout.card_accounts));
		assertEquals("Cost", res.getString(R.string.cost));
		assertEquals("arb_list_menu", res.getResourceEntryName(arb.mhm.arbstandard.R.layout.arb_list_menu));
		// The arb_ok string resolves to the same text through either R class.
		assertEquals(res.getString(R.string.arb_ok), res.getString(arb.mhm.arbstandard.R.string.arb_ok));
		// every id of arb.mhm.arbstandard.R names the id of that name
		for (Field f : arb.mhm.arbstandard.R.id.class.getFields()) {
			try {
				assertEquals(f.getName(), res.getResourceEntryName(f.getInt(null)));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}
}
