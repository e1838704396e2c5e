/*
 * Describes one returned invoice line by its invoice item id, a quantity and a reason, and keeps a
 * shared list of the five predefined reasons as IdName values numbered 1 to 5.
 */
package cl.telsarel.mobile.models;

import java.util.ArrayList;
import java.util.List;

public class ReturnItem {
    public static IdName Warranty = new IdName(1, "Garantía");
    public static IdName Size = new IdName(2, "Talla");
    public static IdName NotWhatExpected = new IdName(3, "Producto no cumple expectativas");
    public static IdName ShippedWrongProduct = new IdName(4, "Producto enviado no corresponde");
    public static IdName ChangeGift = new IdName(5, "Cambio de producto regalado");


    /**
     * Built once in the static block below, in id order. getReasons returns this same list object,
     * so adding or removing through it changes what every caller sees.
     */
    public static List<IdName> reasons;
    public static List<IdName> getReasons(){
        return ReturnItem.reasons;
    }

    static {
        reasons = new ArrayList<>();
        reasons.add(Warranty);
        reasons.add(Size);
        reasons.add(NotWhatExpected);
        reasons.add(ShippedWrongProduct);
        reasons.add(ChangeGift);
    }

    int invoiceItemId;
    /**
     * A double, so fractional quantities can be returned.
     */
    double quantity;
    IdName reason;

    public ReturnItem(int invoiceItemId, double quantity, IdName reason){
        this.invoiceItemId = invoiceItemId;
        this.quantity = quantity;
        this.reason = reason;
    }

    public int getInvoiceItemId() {
        return invoiceItemId;
    }

    public void setInvoiceItemId(int invoiceItemId) {
        this.invoiceItemId = invoiceItemId;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public IdName getReason() {
        return reason;
    }

    public void setReason(IdName reason) {
        this.reason = reason;
    }
}
