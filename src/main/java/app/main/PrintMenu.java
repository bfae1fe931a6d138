/*
 * Builds and handles a print menu for one of three bill screens: startMenu adds numbered rows,
 * clickMenu maps the chosen row id back to a print, preview, form or import call on target, and
 * setSizeTextView sizes row text for that screen. kind is fixed in the constructor and target is
 * replaced on each show, so both must describe the same screen, because clickMenu and
 * setSizeTextView cast target according to kind. Row ids are not shared across kinds: kind 1
 * numbers the no-modification rows 5 and 6, A4 4 and printing forms 7, while the other kinds use
 * 6, 7, 5 and 4.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ReportStorage;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * A print menu shared by three screens. kind picks the screen type: 0 for BillScreen, 1 for
 * BillBaseActivity, and anything else for PosBillScreen.
 */
public final class PrintMenu extends MenuBase {
  
  /**
   * target is set before execute so that clickMenu and setSizeTextView, which read target, act on
   * this screen; kind is not changed here, so it must already be 0 for a BillScreen.
   */
  public final void runForBillActivity(BillScreen activity, View sender) {
    target = activity;
    super.execute(activity, sender);
  }

  /**
   * Same pattern for kind 1; the casts in clickMenu need target to be a BillBaseActivity.
   */
  public final void runForBillBaseActivity(BillBaseActivity activity, View sender) {
    target = activity;
    super.execute(activity, sender);
  }

  /**
   * For any kind other than 0 or 1, which casts target to PosBillScreen.
   */
  public final void runForPosBillScreen(PosBillScreen activity, View sender) {
    target = activity;
    super.execute(activity, sender);
  }

  /** Opens the menu for a screen of the kind given at construction. */
  public final void show(acc.db.arbdatabase.ArbBaseActivity activity, View sender) {
    // Any ArbBaseActivity is accepted and nothing here checks it against kind; a mismatch shows up
    // later as a ClassCastException in clickMenu, where it is caught and logged.
    target = activity;
    super.execute(activity, sender);
  }

  /**
   * Only forwards to show.
   */
  public final void showMenu(acc.db.arbdatabase.ArbBaseActivity activity, View sender) {
    show(activity, sender);
  }

  /**
   * Fixed at construction; selects the branch in startMenu, clickMenu and setSizeTextView.
   */
  public final int kind;

  public PrintMenu(int index) {
    kind = index;
  }

  /**
   * Public and replaced on every show; read by clickMenu and setSizeTextView when a row is picked
   * or sized.
   */
  public acc.db.arbdatabase.ArbBaseActivity target;

  @Override
  public final void startMenu() {
    // All three branches add the same rows under the same conditions and differ only in ids: Latin
    // rows 1, 3, 9 and 10 appear only when needsReload is true, the no-modification pair only when
    // sync is active, and both A4 rows are hidden on small screens.
    switch (kind) {
    case 0:
      menu = AppDatabase.translate("menu");
      if (AppOptions.isSyncActive()) {
        addRow(6, AppDatabase.getLang(R.string.print_without_modification));
        addRow(7, AppDatabase.getLang(R.string.preview_without_modification));
      }

      if (MenuBase.needsReload()) addRow(1, AppDatabase.getLang(R.string.printing_in_latin));
      addRow(2, AppDatabase.getLang(R.string.preview));
      if (MenuBase.needsReload()) addRow(3, AppDatabase.getLang(R.string.preview_in_latin));

      if (!AppDatabase.isSmallScreen()) {
        addRow(5, AppDatabase.getLang(R.string.print_a4));
        addRow(11, AppDatabase.getLang(R.string.print_a4_latin));
      }

      // Rows 2, 4 and 8 are always added, so with sync off, needsReload false and a small screen
      // the kind 0 menu holds just those three.
      addRow(4, AppDatabase.getLang(R.string.printing_forms));
      if (MenuBase.needsReload()) addRow(9, AppDatabase.getLang(R.string.latin_printing_forms));
      addRow(8, AppDatabase.getLang(R.string.form_import));
      if (MenuBase.needsReload()) addRow(10, AppDatabase.getLang(R.string.latin_form_import));
      break;
    case 1:
      // clickMenu case 1 must be edited together with this list, since the same numbers stand for
      // different actions than in kind 0.
      menu = AppDatabase.translate("menu");
      if (AppOptions.isSyncActive()) {
        addRow(5, AppDatabase.getLang(R.string.print_without_modification));
        addRow(6, AppDatabase.getLang(R.string.preview_without_modification));
      }

      if (MenuBase.needsReload()) addRow(1, AppDatabase.getLang(R.string.printing_in_latin));
      addRow(2, AppDatabase.getLang(R.string.preview));
      if (MenuBase.needsReload()) addRow(3, AppDatabase.getLang(R.string.preview_in_latin));

      if (!AppDatabase.isSmallScreen()) {
        addRow(4, AppDatabase.getLang(R.string.print_a4));
        // Latin A4 keeps id 11 in every kind.
        addRow(11, AppDatabase.getLang(R.string.print_a4_latin));
      }

      addRow(7, AppDatabase.getLang(R.string.printing_forms));
      if (MenuBase.needsReload()) addRow(9, AppDatabase.getLang(R.string.latin_printing_forms));

      addRow(8, AppDatabase.getLang(R.string.form_import));
      if (MenuBase.needsReload()) addRow(10, AppDatabase.getLang(R.string.latin_form_import));
      break;
    default:
      menu = AppDatabase.translate("menu");
      if (AppOptions.isSyncActive()) {
        addRow(6, AppDatabase.getLang(R.string.print_without_modification));
        addRow(7, AppDatabase.getLang(R.string.preview_without_modification));
      }

      if (MenuBase.needsReload()) addRow(1, AppDatabase.getLang(R.string.printing_in_latin));
      addRow(2, AppDatabase.getLang(R.string.preview));
      if (MenuBase.needsReload()) addRow(3, AppDatabase.getLang(R.string.preview_in_latin));

      if (!AppDatabase.isSmallScreen()) {
        addRow(5, AppDatabase.getLang(R.string.print_a4));
        addRow(11, AppDatabase.getLang(R.string.print_a4_latin));
      }

      addRow(4, AppDatabase.getLang(R.string.printing_forms));
      if (MenuBase.needsReload()) addRow(9, AppDatabase.getLang(R.string.latin_printing_forms));
      addRow(8, AppDatabase.getLang(R.string.form_import));
      if (MenuBase.needsReload()) addRow(10, AppDatabase.getLang(R.string.latin_form_import));
      break;  
    }
  }

  @Override
  public final void clickMenu(int menuId) {
    // Each kind tests the id in an if-else chain, so an id that is not listed does nothing; any
    // exception from a cast or a screen call is caught and logged under a code per kind, leaving
    // the menu silent instead of crashing.
    switch (kind) {
    case 0:
      try {
        if (menuId == 6) {
          ((BillScreen)target).printingWithout(view);
        } else if (menuId == 7) {
          ((BillScreen)target).previewWithout(view);
        } else if (menuId == 1) {
          ((BillScreen)target).printingLatin(view);
        } else if (menuId == 2) {
          ((BillScreen)target).previewBill(view);
        } else if (menuId == 3) {
          ((BillScreen)target).previewLatin(view);
        } else if (menuId == 5) {
          ((BillScreen)target).previewA4(view);
        } else if (menuId == 11) {
          ((BillScreen)target).previewA4Latin(view);
        } else if (menuId == 4) {
          ((BillScreen)target).openStylePrint(false);
        } else if (menuId == 9) {
          ((BillScreen)target).openStylePrint(true);
        } else if (menuId == 8) {
          BillScreen bill = ((BillScreen)target);
          // For form import, id 8 stores isUseLatinPrintAll as the Latin flag and id 10 stores its
          // negation. The flag is set before closeWithCode is called with 15.
          bill.latinPrint = AppOptions.isUseLatinPrintAll;
          ReportStorage.warnIfNoWriteAccess(bill,
              bill.getLang(R.string.open_failed), true);
          AppDatabase.closeWithCode(bill, 15);
        } else if (menuId == 10) {
          BillScreen bill = ((BillScreen)target); 
          // Differs from id 8 only in the negated flag.
          bill.latinPrint = !AppOptions.isUseLatinPrintAll;
          ReportStorage.warnIfNoWriteAccess(bill,
              bill.getLang(R.string.open_failed), true);
          AppDatabase.closeWithCode(bill, 15);
        }
      } catch (Exception ex) {
        ArbGlobal.addError("Acc1094", ex);
      }
      break;
      
    case 1:
    	try {  	    
	        // Kind 1 writes the field isLatinPrint rather than latinPrint, and ids 7 and 9 call
	        // printReport instead of openStylePrint.
	        if (menuId == 5) {
                ((BillBaseActivity)target).printingWithout(view);
	        } else if (menuId == 6) {
                ((BillBaseActivity)target).previewWithout(view);
	        } else if (menuId == 1) {
                ((BillBaseActivity)target).printingLatin(view);
	        } else if (menuId == 2) {
                ((BillBaseActivity)target).previewBill(view);
	        } else if (menuId == 3) {
                ((BillBaseActivity)target).previewLatin(view);
	        } else if (menuId == 4) {
                ((BillBaseActivity)target).previewA4(view);
            } else if (menuId == 11) {
                ((BillBaseActivity)target).previewA4Latin(view);
	        } else if (menuId == 7) {
                ((BillBaseActivity)target).printReport(false);
	        } else if (menuId == 9) {
                ((BillBaseActivity)target).printReport(true);
	        } else if (menuId == 8) {
                BillBaseActivity bill = ((BillBaseActivity)target);
                bill.isLatinPrint = AppOptions.isUseLatinPrintAll;
                ReportStorage.warnIfNoWriteAccess(bill,
                        bill.getLang(R.string.open_failed), true);
                AppDatabase.closeWithCode(bill, 15);
	        } else if (menuId == 10) {
                BillBaseActivity bill = ((BillBaseActivity)target);
                bill.isLatinPrint = !AppOptions.isUseLatinPrintAll;
                ReportStorage.warnIfNoWriteAccess(bill,
                        bill.getLang(R.string.open_failed), true);
                AppDatabase.closeWithCode(bill, 15);
	        }   
        } catch (Exception ex) {
			ArbGlobal.addError("Acc1095", ex);
        } 
    	break;
    default:
      try {
        // For POS screens ids 8 and 10 do not close the screen; they call applyReturnFlagOrder
        // with false and true.
        if (menuId == 6) {
          ((PosBillScreen)target).printingWithout(view);
        } else if (menuId == 7) {
          ((PosBillScreen)target).previewWithout(view);
        } else if (menuId == 1) {
          ((PosBillScreen)target).printingLatin(view);
        } else if (menuId == 2) {
          ((PosBillScreen)target).previewBill(view);
        } else if (menuId == 3) {
          ((PosBillScreen)target).previewLatin(view);
        } else if (menuId == 5) {
          ((PosBillScreen)target).previewA4(view);
        } else if (menuId == 11) {
          ((PosBillScreen)target).previewA4Latin(view);
        } else if (menuId == 4) {
          ((PosBillScreen)target).printReport(false);
        } else if (menuId == 9) {
          ((PosBillScreen)target).printReport(true);
        } else if (menuId == 8) {
          ((PosBillScreen)target).applyReturnFlagOrder(false);
        } else if (menuId == 10) {
          ((PosBillScreen)target).applyReturnFlagOrder(true);
        }
      } catch (Exception ex) {
        ArbGlobal.addError("Acc1097", ex);
      }
    }
  }

  @Override
  public final void setSizeTextView(TextView _textView) {
    // This switch has no try block, so a failed cast for kinds other than 0 propagates to the
    // caller.
    switch (kind) {
    case 0:
      AppDatabase.setTextSize(target, _textView);
      break;
    case 1:
    	AppDatabase.setTextSize((BillBaseActivity)target, _textView);
    	break;
    default:
      AppDatabase.setTextSize((PosBillScreen)target, _textView);
      break;
    }
  }
}
