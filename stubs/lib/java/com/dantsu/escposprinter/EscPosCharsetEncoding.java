// Stand-in for the DantSu ESCPOS-ThermalPrinter-Android library, which no registry serves: only the members the app calls.
package com.dantsu.escposprinter;

/** A Java charset name and the ESC/POS code table number (ESC t n) that matches it. */
public class EscPosCharsetEncoding {
    final String charsetName;
    final int escPosCharsetId;

    public EscPosCharsetEncoding(String charsetName, int escPosCharsetId) {
        this.charsetName = charsetName;
        this.escPosCharsetId = escPosCharsetId;
    }
}
