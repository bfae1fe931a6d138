/*
 * Watches a printer socket on a background thread, reading and discarding lines until the stream
 * ends or throws. It then clears the owner's connected flag and, if a result callback is set,
 * posts a PrinterOfflineTask to the UI thread.
 */
package printer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class OutputReaderThread extends Thread {
    public final PrinterConnection owner;

    @Override
    public final void run() {
        PrinterConnection p = this.owner;

        try {
            InputStreamReader s = new InputStreamReader(p.networkSocket.getInputStream());
            BufferedReader reader = new BufferedReader(s);
            // 一直读到输入流结束，即连接已断开
            while (reader.readLine() != null) {
            }

            // The flag's value before clearing is passed as offline, so the task reports the loss
            // only if the connection was marked live.
            boolean offline = p.connected;
            p.connected = false;
            if (p.resultCallback != null) {
                PrinterOfflineTask offlineTask = new PrinterOfflineTask(p, null, offline);
                p.activity.runOnUiThread(offlineTask);
            }
        } catch (Exception e) {
            boolean off = p.connected;
            p.connected = false;
            if (p.resultCallback != null) {
                PrinterOfflineTask offline = new PrinterOfflineTask(p, e, off);
                p.activity.runOnUiThread(offline);
            }
        }
    }

    public OutputReaderThread(PrinterConnection owner) {
        this.owner = owner;
    }
}
