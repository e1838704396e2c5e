/*
 * Wraps a list of ProductInventory entries behind a getter and setter. The list stays null until
 * setEntries is called.
 */
package cl.telsarel.mobile.services.dtos.inventory;

import java.util.List;

public class ProductInventoryRs {

    private List<ProductInventory> entries;


    public List<ProductInventory> getEntries() {
        return entries;
    }

    public void setEntries(List<ProductInventory> entries) {
        this.entries = entries;
    }
}
