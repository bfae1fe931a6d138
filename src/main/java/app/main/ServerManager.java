/*
 * Runs the embedded SQL servers and also calls them as a client. When the account mode, options
 * and SQLite2 connection allow, refreshServer reopens a server on portSQL, portHosts or both,
 * gives each the same image and operation callbacks, and shows the server icon. Each request
 * carries an operation name and a comma-separated parameter. getOperation answers with a new
 * number or queues a print job on the UI thread, replying o@k, the number, or err@r.
 * setPrintOrderSocket and setPrintPosSocket build those parameters on the client side.
 */
package app.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLServer;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AccountRestrictions;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ReportStorage;
import acc.app.accapp.SettingsActivity;

import com.taldavik.delivery.R;

import java.io.ByteArrayOutputStream;

public class ServerManager extends AppContext {

    /**
     * Server opened by refreshServer on portSQL; each refresh that starts it first closes the
     * previous one. It stays null until started.
     */
    public ArbSQLServer serverSQL;
    /**
     * Second server on portHosts, started only in account modes 1 and 11; null until started.
     */
    public ArbSQLServer hostsSQL;

    //server
    public void refreshServer() {
        try {

            boolean CreateWaiter = false;
            boolean isServerStarted = false;

            // Modes 1 and 11 always qualify, while modes 12 and 13 qualify only for an
            // unrestricted account. For example, mode 12 with a restricted account leaves
            // CreateWaiter false, so no server opens on portSQL.
            if ((BillingUtils.accountMode == 1
                    || BillingUtils.accountMode == 11)
                    || (!AccountRestrictions.isRestrictedAccount()
                    && (BillingUtils.accountMode == 12 || BillingUtils.accountMode == 13))) {
                CreateWaiter = true;
            }

            if (CreateWaiter && AppOptions.runServerSQL && AppDatabase.currentConnection.type == ArbSQLClass.TypeSQL.SQLite2) {

                // Transactions are turned off on the shared database object before its connection
                // is handed to the server.
                AppDatabase.getDb().IsTransaction = false;

                if (serverSQL != null) {
                    serverSQL.close();
                }

                // Listens on portSQL. The hosts server below uses portHosts on the same connection.
                serverSQL = new ArbSQLServer(this, AppDatabase.getDb().connection, AppOptions.portSQL);
                serverSQL.open();

                serverSQL.setOnGetImage(new ArbSQLServer.OnGetImage() {
                    @Override public final String onGetImage(String FileName) {
                        return syncImageGuidServer(FileName);
                    }});

                serverSQL.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
                    @Override public final String onGetOperation(ArbSQLClass.ClientSQL client, String operation, String parameter) {
                        return getOperation(client, operation, parameter);
                    }});
                isServerStarted = true;
            }

            // The hosts server needs mode 1 or 11 whatever the account restriction. It reads the
            // type from the database object's typeSQL rather than from currentConnection.
            if ((BillingUtils.accountMode == 1
                    || BillingUtils.accountMode == 11)
                    && AppOptions.runServerHosts && AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {

                AppDatabase.getDb().IsTransaction = false;

                if (hostsSQL != null) {
                    hostsSQL.close();
                }

                hostsSQL = new ArbSQLServer(this, AppDatabase.getDb().connection, AppOptions.portHosts);
                hostsSQL.open();

                hostsSQL.setOnGetImage(new ArbSQLServer.OnGetImage() {
                    @Override public final String onGetImage(String FileName) {
                        return syncImageGuidServer(FileName);
                    }});

                hostsSQL.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
                    @Override public final String onGetOperation(ArbSQLClass.ClientSQL client, String operation, String parameter) {
                        return getOperation(client, operation, parameter);
                    }});
                isServerStarted = true;
            }

            // With neither server started, the server icon is left unchanged.
            if (isServerStarted == false) {
                return;
            }

            // The icon is a view, so it is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override public final void run() {
                    try {
                        findViewById(R.id.imageServer).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc993", e);
                    }}
            });

        } catch (Exception e) {
            ArbGlobal.addError("Acc994", e);
        }
    }

    /**
     * Answers an image request. It loads the stored image, scales it to 400 by 400, compresses it
     * as JPEG at quality 100 and returns it Base64-encoded. A missing image or any exception gives
     * err@r.
     */
    private String syncImageGuidServer(String FileName) {
        try {
            Bitmap image = ReportStorage.loadInternalImage(FileName, true);
            if (image != null) {

                // The aspect ratio is not kept: an 800 by 200 image is scaled by 0.5 and 2 to 400
                // by 400.
                Bitmap image_mustChange = ServerManager.getResizedBitmap(image, 400, 400);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                image_mustChange.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] imageBytes = baos.toByteArray();
                String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                return encodedImage;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc312", e);
        }
        return "err@r";
    }


    /**
     * Scales the whole source bitmap to width by height. If createBitmap throws, null is
     * returned.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        try {

            Matrix matrix = new Matrix();
            matrix.postScale(((float) newWidth) / bm.getWidth(), ((float) newHeight) / bm.getHeight());

            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

        } catch (Exception e) {
            return null;
        }
    }

    // doubles single quotes so the value stays inside a SQL text literal
    private static String escapeSql(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Next POS number, the largest Number in Pos plus 1: a maximum of 41 gives 42. When numbering
     * is consolidated it spans all patterns, otherwise only the given pattern GUID. Any exception
     * gives 0.
     */
    private int getNewNumber_Delete(ArbDbSQL db, String patternGUIDCompany) {
        try {
            if (AppOptions.isConsolidateNumberPOS) {
                return db.getValueMax("Pos", "Number", "") + 1;
            } else {
                return db.getValueMax("Pos", "Number", (String) ("PosPatternsGUID = '" + escapeSql(patternGUIDCompany) + "'")) + 1;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc482", e);
            return 0;
        }
    }

    /**
     * Next per-day number. data is "date,patternGUID", split at the first comma. A converted date
     * later than now is moved back one day. The result is the largest NumberDay from that
     * date-time on plus 1, filtered by pattern unless day numbering is consolidated.
     */
    private int getNewNumDay_Delete(ArbDbSQL db, String data) {
        try {

            String dd;
            String G;

            // With no comma, indexOf gives -1, substring throws, and the catch returns 0.
            int p = data.indexOf(",");
            dd = data.substring(0, p).trim();
            G = data.substring(p + 1, data.length());

            dd = AppDatabase.toDateTime(dd);

            if (dd.compareTo(AppDatabase.getDateTimeNow()) > 0) {
                dd = ArbDateTime.incDay(dd, -1);
            }

            if (AppOptions.isConsolidateNumDayPOS) {
                return db.getValueMax("Pos", "NumberDay", (String) ("DateTime >= '" + escapeSql(dd) + "'")) + 1;
            } else {
                return db.getValueMax("Pos", "NumberDay", (String) ("DateTime >= '" + escapeSql(dd) + "' and PosPatternsGUID = '" + escapeSql(G) + "'")) + 1;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc530", e);
            return 0;
        }
    }

    /**
     * Dispatches a client operation. Unknown names and exceptions both answer err@r, and the two
     * number operations run on the requesting client's connection.
     */
    private String getOperation(ArbSQLClass.ClientSQL client, String operation, String parameter) {
        try {

            if (operation.equals("pos_number")) {
                return Integer.toString(getNewNumber_Delete(client.con, parameter));

            } else if (operation.equals("pos_num_day")) {
                return Integer.toString(getNewNumDay_Delete(client.con, parameter));

            } else if (operation.equals("print_order")) {
                return printOrderPosServer(parameter);

            } else if (operation.equals("print_pos")) {
                return printPosServer(parameter);

            } else {
                return "err@r";
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc415", e);
        }
        return "err@r";
    }

    /**
     * Queues the order print on the UI thread and answers o@k at once. The reply therefore does
     * not mean printing succeeded, and print errors are only logged.
     */
    private String printOrderPosServer(String GUIDPos) {
        try {
            runOnUiThread(new Runnable() {
                @Override public final void run() {
                    try {
                        AppContext.printer.printOrder(ServerManager.this, (String) GUIDPos, null, false, SettingsActivity.printPreview, false);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc995", e);
                    }}
            });
            return "o@k";
        } catch (Exception e) {
            ArbGlobal.addError("Acc549", e);
            return "err@r";
        }
    }

    /**
     * Parses "GUID,printerName,isPrintOrder,isCloseBill", taking each field up to the next comma,
     * so the printer name must not contain one. The print is queued on the UI thread and o@k is
     * answered right away.
     */
    private String printPosServer(String data) {
        try { 
            String GUIDPos;
            String printerName;
            boolean isPrintOrder;
            boolean isCloseBill;

            int p = data.indexOf(",");
            GUIDPos = data.substring(0, p).trim();
            data = data.substring(p + 1, data.length());

            p = data.indexOf(",");
            printerName = data.substring(0, p).trim();
            data = data.substring(p + 1, data.length());

            p = data.indexOf(",");
            // Everything after the third comma is read as the close flag.
            isPrintOrder = ArbConvert.StrToBool(data.substring(0, p).trim());
            isCloseBill = ArbConvert.StrToBool(data.substring(p + 1, data.length()));

                runOnUiThread(new Runnable() {
                    @Override public final void run() {
                        try {
                            ArbGlobal.addMes("isPrintOrder: " + ArbConvert.BoolToSql(isPrintOrder));

                            String sql = " select IsPrintOrdersAuto from Pos " +
                                    " inner join PosPatterns on Pos.PosPatternsGUID = PosPatterns.GUID " +
                                    " where Pos.GUID = '" + escapeSql(GUIDPos) + "'";

                            // IsPrintOrdersAuto is looked up through the POS row's pattern and
                            // passed to printPOS as CanPrintOrders.
                            boolean CanPrintOrders = AppDatabase.getDb().getBoolSQL(sql, "IsPrintOrdersAuto", true);


                            // Closing a bill prints with the remote-system flag off and then sets
                            // CloseType to 1 on the Pos row. Otherwise the remote flag comes from
                            // the settings and the row is not updated.
                            if (isCloseBill == true) {

                                AppContext.printer.printPOS(ServerManager.this, (String) GUIDPos, "00000000-0000-0000-0000-000000000000",
                                        isPrintOrder, false, printerName, false,
                                        SettingsActivity.printPreview, false, CanPrintOrders, new PreviewLabels(0));

                                sql = "update Pos set CloseType = 1 where GUID = '" + escapeSql(GUIDPos) + "'";
                                AppDatabase.getDb().execSQL(sql);

                            } else {

                                AppContext.printer.printPOS(ServerManager.this, (String) GUIDPos, "00000000-0000-0000-0000-000000000000",
                                        isPrintOrder, false, printerName, SettingsActivity.printRemoteSystem,
                                        SettingsActivity.printPreview, false, CanPrintOrders, new PreviewLabels(0));

                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc1000", e);
                        }}
                });

            return "o@k";

        } catch (Exception e) {
            ArbGlobal.addError("Acc564", e);
            return "err@r";
        }
    }

    //client
    @Override public void clickSocket() {
        super.clickSocket();

        // Either server may still be null here if refreshServer never started it.
        new ServerInfoDialog(serverSQL, hostsSQL);
    }

    /**
     * Restarts the customer display only for subscription tiers 1 and 4, and only when a display
     * exists.
     */
    public void restartScreen() {
        try {
            if (AppOptions.subscriptionTier == 1
                    || AppOptions.subscriptionTier == 4) {
                if (AppContext.customerDisplay != null) {
                    AppContext.customerDisplay.restartScreen();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc565", e);
        }
    }

    /**
     * Sends "Total;iTag" to the customer display under the same tier and null checks, so 250 and
     * A1 become 250;A1.
     */
    public void sendCustomer1(int Total, String iTag) {
        try {
            if (AppOptions.subscriptionTier == 1
                    || AppOptions.subscriptionTier == 4) {
                if (AppContext.customerDisplay != null) {
                    AppContext.customerDisplay.onDisplayMessage(Integer.toString(Total) + ";" + iTag);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc565", e);
        }
    }

    /**
     * Client side of print_order: returns true only when the server answers exactly o@k.
     */
    public boolean setPrintOrderSocket(String PosGUID) throws Exception {

        String result;

        result = AppDatabase.getDb().sendOperation("print_order", PosGUID);

        if (result.equals("o@k")) {
            return true;
        }

        return false;
    }

    /**
     * Client side of print_pos: packs the values in the comma-separated order printPosServer
     * parses, converting the flags with BoolToSql. Returns true only on o@k.
     */
    public boolean setPrintPosSocket(String PosGUID, String printerName, boolean isPrintOrder, boolean isCloseBill) throws Exception {

        String result;

        result = AppDatabase.getDb().sendOperation("print_pos", PosGUID + "," + printerName + "," + ArbConvert.BoolToSql(isPrintOrder)
                + "," + ArbConvert.BoolToSql(isCloseBill));

        if (result.equals("o@k")) {
            return true;
        }

        return false;
    }

}
