/*
 * One line of an issued document. The id, name, description, quantity, amount, discount and
 * subtotal fields are read-only, while selected and returnReason can be set by a selection screen.
 */
package cl.telsarel.mobile.models;

/**
 * A line of an issued document. selected and returnReason are screen state, kept out of the JSON.
 */
public class InvoiceItem {
    int id;
    String name;
    String description;
    double quantity;
    double amount;
    double discount;
    double subtotal;
    transient boolean selected;
    transient IdName returnReason;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getAmount() {
        return amount;
    }

    public double getDiscount() {
        return discount;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public IdName getReturnReason() {
        return returnReason;
    }

    /**
     * returnReason starts as null and stays null until set, because transient fields are not
     * filled from JSON.
     */
    public void setReturnReason(IdName returnReason) {
        this.returnReason = returnReason;
    }
}
