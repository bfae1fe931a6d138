// Stand-in for the Epson ePOS2 SDK (com.epson.epos2.discovery.DiscoveryListener), which no
// registry serves: the callback for each device Discovery finds.
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
