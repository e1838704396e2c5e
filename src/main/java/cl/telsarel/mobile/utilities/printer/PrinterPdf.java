/*
 * Prints a receipt by asking HtmlPrint to render the server's printable page for that invoice id,
 * then passes the listener on for the outcome.
 */
package cl.telsarel.mobile.utilities.printer;

import android.app.Activity;

import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.listeners.PrinterListener;
import cl.telsarel.mobile.models.ReceiptInvoice;
import cl.telsarel.mobile.utilities.HtmlPrint;
import cl.telsarel.mobile.utilities.IReceiptService;

public class PrinterPdf implements IReceiptService {
    private Activity activity;
    private PrinterListener listener;

    public PrinterPdf(Activity activity, PrinterListener printerListener) {
        this.activity = activity;
        this.listener = printerListener;
    }

    @Override
    public void printInvoice(ReceiptInvoice receipt) {
        // The URL is built from the current domain's base URL, with a fixed page type and the
        // receipt's invoice id as the query values.
        String url = TelsarelApp.getInstance().getDomain().getBaseUrl() + "/InventoryJSON/PrintDocument.rails?pageType=1&id=" + receipt.getInvoiceId();
        new HtmlPrint(activity).print(url, listener);
    }
}
