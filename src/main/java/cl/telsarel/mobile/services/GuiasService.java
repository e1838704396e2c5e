/*
 * Server calls for guias, stock takes, inventory audits and an invoice journal. Listing and
 * writing go through executePost with form params, while lookups by id use execute with the id in
 * the query string. ListInventoryAuditsRs and AuditItem are reply shapes that Gson fills by field
 * name.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.models.Guia;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.guias.ListGuiasRq;
import cl.telsarel.mobile.services.dtos.guias.ListGuiasRs;
import cl.telsarel.mobile.services.dtos.guias.ListInvoiceJournalRs;
import cl.telsarel.mobile.services.dtos.guias.TakeInventoryRq;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuiasService extends BaseService {

    public class ListInventoryAuditsRs {
        public List<AuditItem> items;
        public int offset;
        public int totalCount;
    }

    public class AuditItem {
        public int id;
        public String facility;
        public Date date;
        public String comment;
        public int invoiceId;
        public int invoiceNumber;
        public int status;
        public String description;
        public String user;
        public boolean areDifferences;

    }

    public void list(ListGuiasRq rq, AsyncCallback<ListGuiasRs> callback) {
        // Builds by hand the same single "json" param that params("json", rq) would produce.
        Gson gson = new Gson();
        String json = gson.toJson(rq);
        Map<String, String> params = new HashMap<String, String>();
        params.put("json", json);
        executePost("/InventoryJSON/ListTransferDocuments.rails", params, callback);
    }

    public void takeInventory(TakeInventoryRq rq, BaseCallback<IdName> callback) {
        executePost("/InventoryJSON/TakeInventory.rails", params("json", rq), callback);
    }

    public void find(int guiaId, AsyncCallback<Guia> callback) {
        execute("/InventoryJSON/FindGuia.rails?guiaId=" + guiaId, callback);
    }

    public void changeGuiaStatus(int guiaId, String status, String comment, BaseCallback<Object> callback) {
        // params turns guiaId into a string. The comment is URL-encoded before it is put in the
        // params map.
        executePost("/InventoryJSON/ChangeGuiaStatus.rails", params("guiaId", guiaId, "status", status, "comment", encode(comment)), callback);
    }

    public void listInventoryAudits(int offset, int numberOfItems, AsyncCallback<ListInventoryAuditsRs> callback) {
        // params turns offset and numberOfItems into strings and sends them as "offset" and
        // "limit", for example "20" and "10".
        executePost("/InventoryJSON/ListInventoryAudits.rails", params("offset", offset, "limit", numberOfItems), callback);
    }

    public void listInvoiceJournal(int invoiceId, AsyncCallback<ListInvoiceJournalRs> callback) {
        // Unlike the other calls here, this one goes to the Sale path instead of InventoryJSON.
        execute("/Sale/ListInvoiceJournal.rails?invoiceId=" + invoiceId, callback);
    }
}
