/*
 * Carries one printer's settings and test page bitmaps onto the UI thread, where it builds a
 * printer object for the type and prints the first bitmap. Types 2, 3 and 5 get a printer class.
 * For Sunmi and Epson, a SettingsActivity flag chooses between two classes. Any other type, such
 * as 1 or 4, prints nothing.
 */
package app.main;

import android.graphics.Bitmap;

import acc.app.accapp.SettingsActivity;

import printer2.EpsonPrinter;
import printer2.EpsonPrinter2;
import printer2.GoldenPrinter;
import printer2.PrinterBase;
import printer2.SunmiPrinter;

import arb.mhm.arbstandard.ArbGlobal;

public final class PrinterUiUpdater implements Runnable {
    public final int printerType;
    public final String server;
    public final int model;
    public final int contact;
    public final boolean buzzer;
    public final boolean openDrawer;
    public final Bitmap[] bitmaps;

    public PrinterUiUpdater(int printerType, String server, int model, int contact,
                              boolean buzzer, boolean openDrawer, Bitmap[] bitmaps) {
        this.printerType = printerType;
        this.server = server;
        this.model = model;
        this.contact = contact;
        this.buzzer = buzzer;
        this.openDrawer = openDrawer;
        this.bitmaps = bitmaps;
    }

    @Override
    public final void run() {
        try {
            PrinterBase printer = null;

            if (printerType == 2) {
                printer = new GoldenPrinter(AppContext2.mainActivity, server, model, contact, 2);
            } else if (printerType == 5) {
                if (SettingsActivity.usePrinterSunmiOld) {
                    // On the older Sunmi path, the model is turned into a code page, which
                    // GoldenPrinter receives in place of the model.
                    int codePage = SunmiPrinter.toCodePage(model);
                    printer = new GoldenPrinter(AppContext2.mainActivity, server, codePage, contact, 2);
                } else {
                    printer = new SunmiPrinter(AppContext2.mainActivity, server, model, contact, 2);
                }
            } else if (printerType == 3) {
                if (SettingsActivity.usePrinterEpsonOld) {
                    printer = new EpsonPrinter2(AppContext2.mainActivity, server, model, contact, 3);
                } else {
                    printer = new EpsonPrinter(AppContext2.mainActivity, server, model, contact, 3);
                }
            }

            if (printer != null) {
                printer.hasBuzzer = buzzer;
                // The open-drawer flag read from the Printers row sets waitBeforePrint. Only
                // bitmaps[0] is printed, even when more bitmaps were built.
                printer.waitBeforePrint = openDrawer;
                printer.printTestPage(bitmaps[0]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc573", e);
        }
    }
}
