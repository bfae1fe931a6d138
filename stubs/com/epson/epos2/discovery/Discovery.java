// Stand-in for the Epson ePOS2 SDK (com.epson.epos2.discovery.Discovery), which no registry
// serves. There is no network or Bluetooth search here: a search finds the devices in the static
// list devices, which is empty unless a test adds one, and reports each on another thread.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Discovery {
    public static final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    private static boolean running = false;

    public static synchronized void start(Context context, FilterOption filter, final DiscoveryListener listener) throws Epos2Exception {
        if (context == null || filter == null || listener == null)
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        if (running)
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        running = true;
        final List<DeviceInfo> found = new ArrayList<DeviceInfo>(devices);
        new Thread() {
            @Override
            public void run() {
                for (DeviceInfo device : found) {
                    if (!isRunning())
                        break;
                    listener.onDiscovery(device);
                }
            }
        }.start();
    }

    public static synchronized void stop() throws Epos2Exception {
        running = false;
    }

    private static synchronized boolean isRunning() {
        return running;
    }
}
