/*
 * Looks for a server on the local network by opening TCP connections to a fixed port. findFreeIp
 * first tries the configured AppSettings.serverDB. It then derives the local subnet and scans
 * three widening address ranges around the device's own last octet, with longer timeouts on each
 * pass. isReachable reports each probed address to the optional listener, and the public cancelled
 * flag stops the scan between probes.
 */
package acc.db.arbdatabase;

import app.main.BillingUtils;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class IpScanner {
    /**
     * Only a default; the constructor always replaces it with mainPort.
     */
    public int port = 2525;

    /**
     * Returns true only when a TCP connect to toAddress on port succeeds within timeOut
     * milliseconds. Any failure, including an unresolvable host, gives false. The listener runs
     * before the attempt, and its exceptions are logged so they never abort the probe.
     */
    public final boolean isReachable(String toAddress, int timeOut) {
        try {
            try {
                if (listener != null) {
                    listener.onAddressTested(toAddress);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB195", ex);
            }
            Socket s = new Socket();
            s.connect(new InetSocketAddress(toAddress, port), timeOut);
            s.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final String findFreeIp() {
        try {
            if (!AppSettings.serverDB.equals("")) {
                // A configured server gets one attempt with a one-second timeout before any
                // scanning; an empty setting goes straight to the scan.
                if (isReachable(AppSettings.serverDB, 1000)) {
                    ArbGlobal.addMes("SettingIP: " + AppSettings.serverDB);
                    return AppSettings.serverDB;
                }
            }
            Thread.sleep(1);
            // Fallback prefix, used when the local address cannot be read or has no dot after its
            // first character.
            String subNet = "192.168.2.";
            try {
                String localIP = BillingUtils.getLocalIpAddress(AppDatabase.appState);
                if (localIP.indexOf(".") > 0) {
                    String lastPart = localIP;
                    while (lastPart.indexOf(".") >= 0) {
                        lastPart = lastPart.substring(lastPart.indexOf(".") + 1, lastPart.length());
                    }
                    subNet = localIP.substring(0, localIP.length() - lastPart.length());
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB077", ex);
            }
            // First pass probes 50 addresses just above the last octet minus 25, each with a 100
            // ms timeout. Example: octet 40 gives offset 15 and addresses .16 to .65.
            int offset = ipOffset(25);
            Thread.sleep(1000);
            for (int i = 1; i <= 50; i++) {
                String testIP = subNet + Integer.toString(offset + i);
                if (isReachable(testIP, 100)) {
                    return testIP;
                }
                if (cancelled) {
                    return "";
                }
                Thread.sleep(100);
            }
            Thread.sleep(1000);
            // The later passes start lower, with offsets clamped at 0. Octet 40 scans .1 to .100,
            // then .1 to .255, so addresses already tried are probed again.
            offset = ipOffset(50);
            for (int i = 1; i <= 100; i++) {
                String testIP = subNet + Integer.toString(offset + i);
                if (isReachable(testIP, 150)) {
                    return testIP;
                }
                if (cancelled) {
                    return "";
                }
                Thread.sleep(50);
            }
            Thread.sleep(1000);
            offset = ipOffset(255);
            for (int i = 1; i <= 255; i++) {
                String testIP = subNet + Integer.toString(offset + i);
                if (isReachable(testIP, 200)) {
                    return testIP;
                }
                if (cancelled) {
                    return "";
                }
                Thread.sleep(10);
            }
            // An empty string stands for no answer, cancellation or any exception.
            return "";
        } catch (Exception ex) {
            ArbGlobal.addError("DB505", ex);
            return "";
        }
    }

    /**
     * Returns the local last octet minus offset, clamped to 0. It gives 0 when the address has no
     * dot after its first character, and 1 on an exception, which shifts the scan start by one.
     * Example: octet 200 with offset 50 gives 150.
     */
    public static int ipOffset(int offset) {
        try {
            String localIP = BillingUtils.getLocalIpAddress(AppDatabase.appState);
            // last part of the local address, less the given offset
            if (localIP.indexOf(".") > 0) {
                while (localIP.indexOf(".") >= 0) {
                    localIP = localIP.substring(localIP.indexOf(".") + 1, localIP.length());
                }
                offset = ArbConvert.StrToInt(localIP) - offset;
                if (offset > 0) {
                    return offset;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB047", ex);
            return 1;
        }
    }

    public IpCallback listener;
    /**
     * Checked only after a failed probe, so setting it stops findFreeIp within one probe; an
     * address that answers on that probe is still returned.
     */
    public boolean cancelled;

    public IpScanner(int mainPort) {
        port = mainPort;
        cancelled = false;
    }

    public interface IpCallback {
        void onAddressTested(String address);
    }
}
