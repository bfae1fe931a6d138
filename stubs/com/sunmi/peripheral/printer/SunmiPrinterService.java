// Stand-in for the Sunmi printer SDK (com.sunmi.peripheral.printer.SunmiPrinterService), the
// built-in printer's service, which no registry serves. Nothing is printed: each call is kept in
// the static journal, where a test or a run reads what the app sent (a copy of each bitmap and
// strings such as "lineWrap 1", "cutPaper", "openDrawer", "labelLocate", "labelOutput"). The
// callback arguments are not used. printerMode is the mode it reports (0 normal, 2 label).
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SunmiPrinterService {
    static final SunmiPrinterService device = new SunmiPrinterService();

    public static final List<Object> journal = Collections.synchronizedList(new ArrayList<Object>());
    public static volatile int printerMode = 0;

    public void printBitmap(Bitmap bitmap, Object callback) throws RemoteException {
        if (bitmap == null || bitmap.isRecycled())
            throw new RemoteException("no bitmap");
        journal.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public void lineWrap(int lines, Object callback) throws RemoteException {
        journal.add("lineWrap " + lines);
    }

    public void cutPaper(Object callback) throws RemoteException {
        journal.add("cutPaper");
    }

    public void openDrawer(Object callback) throws RemoteException {
        journal.add("openDrawer");
    }

    public int getPrinterMode() throws RemoteException {
        return printerMode;
    }

    public void labelLocate() throws RemoteException {
        journal.add("labelLocate");
    }

    public void labelOutput() throws RemoteException {
        journal.add("labelOutput");
    }
}
