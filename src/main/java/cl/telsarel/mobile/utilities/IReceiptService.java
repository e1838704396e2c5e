package cl.telsarel.mobile.utilities;

import cl.telsarel.mobile.models.ReceiptInvoice;

/**
 * A receipt printer. ReceiptFactory picks the implementation; the outcome goes to the
 * PrinterListener the implementation was built with.
 */
public interface IReceiptService {
    void printInvoice(ReceiptInvoice receipt);
}
