// Stand-in for the Epson ePOS2 SDK (com.epson.epos2.discovery.FilterOption), which no registry
// serves: what a Discovery search looks for.
package com.epson.epos2.discovery;

public class FilterOption {
    private int deviceType = 0;
    private int epsonFilter = 0;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
