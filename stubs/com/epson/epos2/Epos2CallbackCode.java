// Stand-in for the Epson ePOS2 SDK (com.epson.epos2.Epos2CallbackCode), which no registry serves:
// the result codes that a print job's onPtrReceive gets.
package com.epson.epos2;

public class Epos2CallbackCode {
    public static final int CODE_SUCCESS = 0;
}
