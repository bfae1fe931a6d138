// Stand-in for the Bixolon JavaPOS SDK for Android (com.bxl.services.posprinter.POSPrinterProperties),
// which no registry serves: the properties of a POS printer device. The receipt line is 576 dots
// wide (an 80 mm receipt printer); the page-mode area is kept as set.
package com.bxl.services.posprinter;

public class POSPrinterProperties {
    private int recLineWidth = 576;
    private String pageModeArea = "";

    public int getRecLineWidth() {
        return recLineWidth;
    }

    public void setPageModeArea(String pageModeArea) {
        this.pageModeArea = pageModeArea;
    }
}
