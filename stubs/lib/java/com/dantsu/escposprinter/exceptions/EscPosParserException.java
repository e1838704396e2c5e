// Stand-in for the DantSu ESCPOS-ThermalPrinter-Android library, which no registry serves: only the members the app calls.
package com.dantsu.escposprinter.exceptions;

public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
