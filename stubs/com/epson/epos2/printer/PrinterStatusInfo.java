// Stand-in for the Epson ePOS2 SDK (com.epson.epos2.printer.PrinterStatusInfo), which no registry
// serves: the status a Printer reports.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final int connection;
    private final int online;
    private final int paper;
    private final int batteryLevel;

    public PrinterStatusInfo(int connection, int online, int paper, int batteryLevel) {
        this.connection = connection;
        this.online = online;
        this.paper = paper;
        this.batteryLevel = batteryLevel;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }

    public int getPaper() {
        return paper;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
