/*
 * Asks the server to email the document for an invoice to an address, posting an EmailDocumentRq
 * as JSON under the "json" param.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.rpc.BaseCallback;

public class DocumentsService extends BaseService {
    public void emailDocument(int invoiceId, String email, BaseCallback<Object> callback) {
        // Only invoiceId and to are set; every other field is sent with its default, so
        // displayImages is 0 and the strings are null.
        EmailDocumentRq rq = new EmailDocumentRq();
        rq.to = email;
        rq.invoiceId = invoiceId;
        executePost("/InventoryJSON/EmailDTE.rails", params("json", rq), callback);
    }

    public class EmailDocumentRq {
        public int invoiceId;
        public String to;
        public String subject;
        public String body;
        public int displayImages = 0;
        public String user;
        public String cc;
        public String bcc;
    }
}
