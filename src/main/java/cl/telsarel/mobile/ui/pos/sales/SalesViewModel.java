/*
 * Forwards invoice list and lookup requests to the app's PosService and routes each reply to one
 * of three public callbacks, which the caller must assign before the matching method runs.
 */
package cl.telsarel.mobile.ui.pos.sales;

import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.request.ListInvoiceRequest;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.pos.PosService;

public class SalesViewModel {

    final PosService posService = TelsarelApp.getInstance().getPosService();

    public BaseCallback posCallBackListInvoice;
    public BaseCallback posCallBackFindInvoice;
    public BaseCallback posCallBackFindInvoiceToPrint;


    public SalesViewModel() {
    }

    public void listInvoice(ListInvoiceRequest request) {
        posService.listInvoices(request, posCallBackListInvoice);
    }

    public void findInvoice(int invoiceId) {
        posService.findInvoice(invoiceId, posCallBackFindInvoice);
    }

    /**
     * This makes the same service call as findInvoice and differs only in the callback, so print
     * lookups are answered separately from plain ones.
     */
    public void findInvoiceToPrint(int invoiceId) {
        posService.findInvoice(invoiceId, posCallBackFindInvoiceToPrint);
    }
}
