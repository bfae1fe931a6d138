// Stand-in for the Epson ePOS2 SDK printer (com.epson.epos2.printer.Printer), which no registry
// serves. No device is reached: commands are buffered as the SDK buffers them, and sendData moves
// them into the static journal, where a test or a run reads what the app sent (a copy of each image,
// "cut <type>", "command <hex bytes>", then "send <target>" at the end of each job). A connected
// printer is ready (online, paper present) and reports each job to its ReceiveListener.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;

    // printer series, numbered as the app's model list numbers them
    public static final int TM_M10 = 0;
    public static final int TM_M30 = 1;
    public static final int TM_P20 = 2;
    public static final int TM_P60 = 3;
    public static final int TM_P60II = 4;
    public static final int TM_P80 = 5;
    public static final int TM_T20 = 6;
    public static final int TM_T60 = 7;
    public static final int TM_T70 = 8;
    public static final int TM_T81 = 9;
    public static final int TM_T82 = 10;
    public static final int TM_T83 = 11;
    public static final int TM_T88 = 12;
    public static final int TM_T90 = 13;
    public static final int TM_T90KP = 14;
    public static final int TM_U220 = 15;
    public static final int TM_U330 = 16;
    public static final int TM_L90 = 17;
    public static final int TM_H6000 = 18;
    public static final int TM_T83III = 19;
    public static final int TM_T100 = 20;

    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int CUT_FEED = 1;
    public static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int BATTERY_LEVEL_1 = 1;
    public static final int BATTERY_LEVEL_6 = 6;
    public static final int CODE_SUCCESS = 0;

    /** What reached the printers, in order: Bitmap copies and strings (see the top comment). */
    public static final List<Object> journal = Collections.synchronizedList(new ArrayList<Object>());

    private final List<Object> buffer = new ArrayList<Object>();
    private ReceiveListener listener;
    private String target = null;
    private int jobCount = 0;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < TM_M10 || series > TM_T100)
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (this.target != null)
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        if (target == null || target.trim().equals(""))
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        this.target = target;
    }

    public synchronized void disconnect() throws Epos2Exception {
        target = null;
    }

    public synchronized void beginTransaction() throws Epos2Exception {
        if (target == null)
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
    }

    public void endTransaction() throws Epos2Exception {
    }

    public synchronized PrinterStatusInfo getStatus() {
        if (target == null)
            return new PrinterStatusInfo(FALSE, FALSE, PAPER_OK, BATTERY_LEVEL_6);
        return new PrinterStatusInfo(TRUE, TRUE, PAPER_OK, BATTERY_LEVEL_6);
    }

    public synchronized void clearCommandBuffer() {
        buffer.clear();
    }

    public synchronized void addCommand(byte[] data) throws Epos2Exception {
        if (data == null)
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        StringBuilder text = new StringBuilder("command");
        for (byte b : data)
            text.append(String.format(" %02X", b & 0xFF));
        buffer.add(text.toString());
    }

    public synchronized void addCut(int type) throws Epos2Exception {
        buffer.add("cut " + type);
    }

    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                                      int halftone, double brightness, int compress) throws Epos2Exception {
        if (data == null || data.isRecycled() || width <= 0 || height <= 0)
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        // the image becomes printer data now, so later changes to the bitmap do not reach the job
        Bitmap part = Bitmap.createBitmap(data, x, y, width, height);
        buffer.add(part == data ? data.copy(Bitmap.Config.ARGB_8888, false) : part);
    }

    /** Sends the buffer; the result reaches the listener later, on another thread, as from a device. */
    public void sendData(int timeout) throws Epos2Exception {
        final PrinterStatusInfo status;
        final String jobId;
        synchronized (this) {
            if (target == null)
                throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
            journal.addAll(buffer);
            journal.add("send " + target);
            status = getStatus();
            jobId = "job" + (++jobCount);
        }
        final ReceiveListener receiver = listener;
        if (receiver == null)
            return;
        new Thread() {
            @Override
            public void run() {
                receiver.onPtrReceive(Printer.this, CODE_SUCCESS, status, jobId);
            }
        }.start();
    }
}
