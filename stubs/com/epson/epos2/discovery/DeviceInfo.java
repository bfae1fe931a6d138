// Stand-in for the Epson ePOS2 SDK (com.epson.epos2.discovery.DeviceInfo), which no registry
// serves: a device that Discovery reports.
package com.epson.epos2.discovery;

public class DeviceInfo {
    private final String deviceName;
    private final String target;

    public DeviceInfo(String deviceName, String target) {
        this.deviceName = deviceName;
        this.target = target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTarget() {
        return target;
    }
}
