/*
 * Server calls for stock: an inventory query posted as JSON, and GET lookups for facilities, one
 * product's stock and a stored inventory count. The nested classes are request and reply shapes.
 * InventoryRq is both sent by inventory and read back as the criteria of a FindInventoryCountRs.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.models.Facility;
import cl.telsarel.mobile.models.GuiaItem;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.services.dtos.inventory.ProductInventoryRs;

import java.util.List;

public class InventoryService extends BaseService {
    public void inventory(InventoryRq rq, AsyncCallback<InventoryRs> callback) {
        executePost("/InventoryJSON/Inventory.rails", params("json", rq), callback);
    }

    public void listFacilities(AsyncCallback<ListFacilitiesRs> callback) {
        // userId is always sent as 0.
        execute("/InventoryJSON/ListFacilities.rails?userId=0", callback);
    }

    public void productInventory(int productId, AsyncCallback<ProductInventoryRs> callback) {
        execute("/InventoryJSON/ProductInventory.rails?productId=" + productId, callback);
    }

    public void findInventoryCount(int id, AsyncCallback<FindInventoryCountRs> callback) {
        execute("/InventoryJSON/FindInventoryCount.rails?id=" + id, callback);
    }


    /**
     * params serializes this into the "json" form param, and any int field left unset goes out as
     * 0.
     */
    public static class InventoryRq implements java.io.Serializable {
        public int invoiceId;
        public int facilityId;
        public int brandId;
        public int categoryId;
    }

    public static class InventoryRs {
        public List<GuiaItem> inventory;
    }

    public class ListFacilitiesRs {
        /**
         * Gson fills this from the reply's facilities field.
         */
        List<Facility> facilities;

        public List<Facility> getFacilities() {
            return facilities;
        }

        public void setFacilities(List<Facility> facilities) {
            this.facilities = facilities;
        }
    }


    public class FindInventoryCountRs {
        public int id;
        public int status;
        public InventoryRq criteria;
        public List<GuiaItem> items;
    }
}
