package cl.telsarel.mobile.listeners;

/**
 * Outcome of a receipt print; retryPrint and printPdf are the choices offered after an error.
 */
public interface PrinterListener {
    void printSuccess();

    void onPrinterBluetoothError(String message);

    void retryPrint();

    void printPdf();
}
