/*
 * Drives an Epson receipt printer through the ePOS2 SDK behind the PrinterBase interface. A job
 * starts with openPort. Calls such as printBitmap, cutPaper, openDrawer and sendBuzzer then only
 * queue commands in the SDK printer's buffer. endPrintJob sends that buffer and blocks until
 * onPtrReceive reports the outcome through the shared received and hasError flags. Failures go
 * through releaseDevice, which disconnects and drops the SDK object, so the next openPort builds a
 * new one. A discovery listener copies the address, model index and connection type from the first
 * device found and then stops discovery.
 */
package printer2;

import acc.db.arbdatabase.ArbBaseActivity;

import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.taldavik.delivery.R;

public final class EpsonPrinter extends PrinterBase implements ReceiveListener
{
    /**
     * SDK handle. It is null after releaseDevice or after a failed construction, and openPort
     * creates it again when it is null. The queueing methods call it without a null check, so they
     * rely on a successful openPort first.
     */
    public Printer mPrinter = null;
    /**
     * Set to true only by onPtrReceive and cleared by endPrintJob before each send; endPrintJob
     * polls it to learn that the job has finished.
     */
    public boolean received = false;
    /**
     * Outcome of the last onPtrReceive. endPrintJob reads it only after received becomes true.
     */
    public boolean hasError = false;
    /**
     * Set after a successful TCP connect. Together with connected and a false closeAfterPrint, it
     * lets openPort keep the open link instead of reconnecting.
     */
    public boolean tcpConnected = false;
    public boolean discovering = false;
    /** The printer card's setting for this device. */
    public int printerSetting = 0;

    public final DiscoveryListener discoveryListener = new DiscoveryListener()
    {
        @Override
        public final void onDiscovery(DeviceInfo deviceInfo)
        {
            // The field updates are posted to the UI thread rather than made on the thread that
            // delivered the discovery event.
            activity.runOnUiThread(new Runnable()
            {
                public synchronized void run()
                {
                    address = deviceInfo.getDeviceName();
                    lastMessage = address;
                    // Derived from the device name. For example, a name of TM-T83III maps to 19
                    // through getModelIndex.
                    modelIndex = getModelIndex(deviceInfo.getDeviceName());
                    description = deviceInfo.getTarget();
                    deviceName = deviceInfo.getDeviceName();
                    deviceAddress = deviceInfo.getTarget();
                    // 3 = USB, 2 = TCP, 1 = Bluetooth
                    if (description.toUpperCase().contains("USB"))
                        connectionType = 3;
                    else if (description.toUpperCase().contains("TCP:"))
                        connectionType = 2;
                    else
                        connectionType = 1;

                    // Stopping here means only the first reported device's values stay in the
                    // fields.
                    EnStopDiscovery();
                }
            });
        }
    };

    /**
     * Stores the settings and builds the SDK printer right away, registering this object so print
     * results arrive in onPtrReceive.
     */
    public EpsonPrinter(ArbBaseActivity activity, String name, int modelIndex, int connectionType, int printerSetting)
    {
        ArbGlobal.addMes("ArbPrinterEpson New: " + name);
        this.activity = activity;
        this.connectionType = connectionType;
        address = name.trim();
        this.modelIndex = modelIndex;
        this.printerSetting = printerSetting;
        lastMessage = name.trim();
        resetState();
        mPrinter = null;
        connected = false;
        // For network use, the saved target gets the TCP: prefix once. An empty name, or one that
        // already carries the prefix in any letter case, is left unchanged.
        if (this.connectionType == 2 && !lastMessage.equals("") && !lastMessage.toUpperCase().contains("TCP:"))
            lastMessage = "TCP:" + lastMessage;
        try
        {
            // If this throws, mPrinter stays null and openPort tries to create it again.
            mPrinter = new Printer(modelIndex, 0, this.activity);
            mPrinter.setReceiveEventListener(this);
            log("ArbPrinterEpson2: Create");
        } catch (Exception e)
        {
            log("_".concat(name));
            ArbGlobal.addError("Printer037", e);
        }
    }

    /**
     * Creates no SDK printer; openPort builds one on first use because mPrinter starts as null.
     */
    public EpsonPrinter(ArbCompatActivity activity)
    {
        super(activity);
    }

    @Override
    public void releasePrinter()
    {
        releaseDevice();
    }

    /**
     * Each teardown step has its own try block, so a failure in one still lets the later steps and
     * the nulling run. The listener is removed before disconnect so no further results reach
     * onPtrReceive. Calling it again is harmless because every step checks for null.
     */
    public void releaseDevice()
    {
        connected = false;
        try
        {
            if (mPrinter != null)
                mPrinter.endTransaction();
        } catch (Exception ignored)
        {
        }

        try
        {
            if (mPrinter != null)
                mPrinter.setReceiveEventListener(null);
        } catch (Exception ignored)
        {
        }

        try
        {
            if (mPrinter != null)
                mPrinter.disconnect();
        } catch (Exception e)
        {
            ArbGlobal.addError("Printer015", e);
        }
        // Dropping the handle forces openPort to build a fresh SDK printer on the next job.
        mPrinter = null;
        log("*****----*****disconnectEpson: set Null");
    }

    /**
     * Loops until stop succeeds. Only ERR_PROCESSING causes a retry; any other error ends the
     * loop, and discovering is cleared in both cases.
     */
    private void EnStopDiscovery()
    {
        // retry while the SDK is still busy
        while (true)
        {
            try
            {
                Discovery.stop();
                break;
            } catch (Epos2Exception e)
            {
                ArbGlobal.addError("Printer012", e);
                if (e.getErrorStatus() != Epos2Exception.ERR_PROCESSING)
                    break;
            }
        }
        discovering = false;
    }

    @Override
    public void prepareAfterSend()
    {
        // Discards commands still queued, so the next job does not resend them.
        mPrinter.clearCommandBuffer();
    }

    @Override
    public void openDrawer()
    {
        try
        {
            log("openCashDrawer");
            // ESC p m t1 t2: drawer kick pulse, timing depends on the model
            byte[] drawArray = new byte[5];

            // Models 6, 8 and 18 get one parameter set. Every other index, including ones not
            // listed such as 7 and 20, gets the same bytes as the final else branch.
            if (modelIndex == 0)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 1)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 2)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 3)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 4)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 5)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 6)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x30;
                drawArray[3] = 0x37;
                drawArray[4] = 0x79;
            }
            else if (modelIndex == 8)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x30;
                drawArray[3] = 0x37;
                drawArray[4] = 0x79;
            }
            else if (modelIndex == 9)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 10)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 11 || modelIndex == 19)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 12)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 13)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 14)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 15)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 16)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 17)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            else if (modelIndex == 18)
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x30;
                drawArray[3] = 0x37;
                drawArray[4] = 0x79;
            }
            else
            {
                drawArray[0] = 0x1b;
                drawArray[1] = 0x70;
                drawArray[2] = 0x00;
                drawArray[3] = 0x19;
                drawArray[4] = (byte) 0xFA;
            }
            // The command is only queued and reaches the printer when endPrintJob sends the
            // buffer.
            mPrinter.addCommand(drawArray);
        } catch (Exception e)
        {
            ArbGlobal.addError("Drawer", e);
        }
    }

    @Override
    public void sendBuzzer()
    {
        try
        {
            log("sendBuzzer");
            byte[] buzzerArray = new byte[1];

            buzzerArray[0] = 0x07;
            // Queued like the other commands and sent by endPrintJob; errors are logged, not
            // thrown.
            mPrinter.addCommand(buzzerArray);
        } catch (Exception e)
        {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override
    public boolean openPort()
    {
        // Returns false instead of throwing on any failure, after tearing the device down.
        try
        {
            if (mPrinter == null)
            {
                log("***********mPrinter: Create Printer New");
                mPrinter = new Printer(modelIndex, 0, activity);
                mPrinter.setReceiveEventListener(this);
                ArbGlobal.sleepThread(100);
            }
            // Reuse applies only to a TCP link that is still marked connected and is not set to
            // close after printing. Bluetooth and USB reconnect on every call.
            if (!closeAfterPrint && tcpConnected && connected)
                return true;
            if (connectionType == 1)
            {
                mPrinter.connect(lastMessage, Printer.PARAM_DEFAULT);
                setOption(R.string.successfully_connect_printer, address, true);
            }
            else if (connectionType == 2)
            {
                if (!lastMessage.toUpperCase().contains("TCP:"))
                    lastMessage = "TCP:" + lastMessage;
                log("OpenNetwork: " + lastMessage);
                // Clearing closeAfterPrint here is what makes later calls take the reuse path
                // above.
                closeAfterPrint = false;
                mPrinter.connect(lastMessage, Printer.PARAM_DEFAULT);
                setOption(R.string.successfully_connect_printer, address, true);
                tcpConnected = true;
            }
            else if (connectionType == 3)
            {
                log("connectPrinter: USB");
                mPrinter.connect(lastMessage, Printer.PARAM_DEFAULT);
                setOption(R.string.successfully_connect_printer, address, true);
            }
            connected = true;
            return true;
        } catch (Exception e)
        {
            ArbGlobal.addError("Printer038", e);
            showMessage(R.string.connect_the_printer_error);
            log("namePrinter: " + address);
            // Resets connected and nulls mPrinter, so the next attempt starts from a new SDK
            // object.
            releaseDevice();
            return false;
        }
    }

    @Override
    public void cutPaper()
    {
        try
        {
            log("cutPaper:00");
            // Queued only; it is sent together with the rest of the job.
            mPrinter.addCut(1);
            log("cutPaper:01");
        } catch (Exception e)
        {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override
    public void closePort()
    {
        releaseDevice();
    }

    @Override
    public void printBitmap(Bitmap bmp) throws Exception
    {
        log("printBmp:00");
        // Queues the whole bitmap from its top-left corner, converted to one-colour dithered
        // output.
        mPrinter.addImage(bmp,
                0,
                0,
                bmp.getWidth(),
                bmp.getHeight(),
                Printer.COLOR_1,
                Printer.MODE_MONO,
                Printer.HALFTONE_DITHER,
                Printer.PARAM_DEFAULT,
                Printer.COMPRESS_AUTO);
        log("printBmp:01");
    }

    public int getModelIndex(String printerName)
    {
        // The TM- prefix is removed first, so later checks match by prefix against the remaining
        // model code.
        final String upperName = printerName.replace("TM-", "").toUpperCase();

        ArbGlobal.addMes(upperName);
        if (upperName.indexOf("M10") == 0)
        {
            return 0;
        }
        else if (upperName.indexOf("M30") == 0)
        {
            return 1;
        }
        else if (upperName.indexOf("P20") == 0)
        {
            return 2;
        }
        else if (upperName.indexOf("P60II") == 0)
        {
            return 4;
        }
        else if (upperName.indexOf("P60") == 0)
        {
            return 3;
        }
        else if (upperName.indexOf("P80") == 0)
        {
            return 5;
        }
        else if (upperName.indexOf("T20") == 0)
        {
            return 6;
        }
        else if (upperName.indexOf("T60") == 0)
        {
            return 7;
        }
        else if (upperName.indexOf("T70") == 0)
        {
            return 8;
        }
        else if (upperName.indexOf("T81") == 0)
        {
            return 9;
        }
        else if (upperName.indexOf("T82") == 0)
        {
            return 10;
        }
        else if (upperName.indexOf("T83III") == 0)
        {
            return 19;
        }
        else if (upperName.indexOf("T83") == 0)
        {
            return 11;
        }
        else if (upperName.indexOf("T88") == 0)
        {
            return 12;
        }
        else if (upperName.indexOf("T90KP") == 0)
        {
            return 14;
        }
        else if (upperName.indexOf("T90") == 0)
        {
            return 13;
        }
        else if (upperName.indexOf("U220") == 0)
        {
            return 15;
        }
        else if (upperName.indexOf("U330") == 0)
        {
            return 16;
        }
        else if (upperName.indexOf("L90") == 0)
        {
            return 17;
        }
        else if (upperName.indexOf("H6000") == 0)
        {
            return 18;
        }
        else if (upperName.indexOf("T100") == 0)
        {
            return 20;
        }
        // Any name matching none of the prefixes, for example TM-U590, falls back to index 8.
        return 8;
    }

    /**
     * SDK callback for a sent job. Its result is handed to endPrintJob through hasError and
     * received.
     */
    @Override
    public void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String s)
    {
        log("/////////onPtrReceive: 00");
        try
        {
            boolean ret;

            // A non-success result code, a missing status, or one reporting no connection or offline, counts as a failed job.
            ret = code == Epos2CallbackCode.CODE_SUCCESS && !(status == null || status.getConnection() == Printer.FALSE || status.getOnline() == Printer.FALSE);

            if (!ret)
            {
                // Tears down right away on failure; the later releaseDevice in endPrintJob then
                // finds mPrinter null and does nothing.
                releaseDevice();
                hasError = true;
            }
            else
            {
                hasError = false;
            }
            // Set last, after hasError, so a waiter leaving its loop sees this job's outcome.
            received = true;
        } catch (Exception e)
        {
            ArbGlobal.addError("Printer037", e);
        }
    }

    @Override
    public void endPrintJob() throws Exception
    {
        try
        {
            int counter = 0;

            // Both flags are reset before sending so a result left over from an earlier job cannot
            // end the wait.
            received = false;
            hasError = false;

            mPrinter.sendData(Printer.PARAM_DEFAULT);
            // wait until onPtrReceive reports the result
            while (!received)
            {
                ArbGlobal.sleepThread(1);
                counter++;
                // The wait is bounded at 250000 polls of sleepThread(1); beyond that, the job
                // counts as failed.
                if (counter > 250000)
                {
                    throw new Exception("Printer communication error");
                }
            }
            if (hasError)
            {
                log("****isErrorPrintEpson:OK");
                throw new Exception("Printer communication error");
            }
        } catch (Exception e)
        {
            // Both the timeout and the error outcome land here. They are logged, the device is
            // released, and the error is rethrown wrapped in a new Exception.
            ArbGlobal.addError("Printer035", e);
            releaseDevice();
            throw new Exception(e);
        }
    }
}
