/*
 * Collects a sale being built: header ids and flags, a list of SaleItem lines, payments and an
 * optional sale-wide Discount. Totals are computed on demand and never stored.
 * getTotalBeforeDiscount sums each line's own discounted subtotal, getTotalDiscount applies the
 * sale discount to that sum, and getTotal subtracts one from the other. getPaid sums the payments
 * separately, so comparing it with getTotal is left to callers.
 */
package cl.telsarel.mobile.models;

import java.util.ArrayList;
import java.util.List;

public class Sale {
    int facilityId;
    int cashRegisterId;
    String documentType;
    int receivedBy;
    int saleTypeId;
    String user;
    boolean taxable = false;
    /**
     * Starts as an empty list, so getReferenceDocuments returns null only after null is set.
     */
    List<IdName> referenceDocuments = new ArrayList<>();

    public List<IdName> getReferenceDocuments() {
        return referenceDocuments;
    }

    public void setReferenceDocuments(List<IdName> referenceDocuments) {
        this.referenceDocuments = referenceDocuments;
    }

    public int getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }

    public int getCashRegisterId() {
        return cashRegisterId;
    }

    public void setCashRegisterId(int cashRegisterId) {
        this.cashRegisterId = cashRegisterId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public int getReceivedBy() {
        return receivedBy;
    }

    public void setReceivedBy(int receivedBy) {
        this.receivedBy = receivedBy;
    }

    public int getSaleTypeId() {
        return saleTypeId;
    }

    public void setSaleTypeId(int saleTypeId) {
        this.saleTypeId = saleTypeId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getPaymentTermId() {
        return paymentTermId;
    }

    public void setPaymentTermId(int paymentTermId) {
        this.paymentTermId = paymentTermId;
    }

    int paymentTermId;

    List<SaleItem> items;
    private List<Payment> payments;
    Discount discount;

    /**
     * Both lists start empty, so totals and addPayment work on a new sale; after setItems or
     * setPayments is given null, those methods throw NullPointerException.
     */
    public Sale(){
        this.setItems(new ArrayList<>());
        this.setPayments(new ArrayList<>());
    }

    public List<SaleItem> getItems() {
        return items;
    }

    public void setItems(List<SaleItem> items) {
        this.items = items;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    /**
     * Nothing clamps the result, so it goes below zero when a '$' discount exceeds the line sum.
     */
    public double getTotal(){
        return getTotalBeforeDiscount() - getTotalDiscount();
    }

    public double getTotalBeforeDiscount(){
        double ret = 0d;

        for(SaleItem item : getItems()){
            ret += item.getSubtotal();
        }

        return ret;
    }

    public void setDiscount(Discount discount){
        this.discount = discount;
    }

    public Discount getDiscount(){
        return this.discount;
    }

    /**
     * A '$' discount is a fixed amount, and a '%' discount is a share of the pre-discount total;
     * any other type, or no discount, gives 0. For example, lines with subtotals 1000 and 500 and
     * a '%' discount of 10 give 150, so getTotal returns 1350.
     */
    public double getTotalDiscount(){
        if(discount == null) {
            return 0D;
        }

        if(this.discount != null) {
            char type = this.discount.getType();

            if (type == '$') {
                return this.discount.getAmount();
            }
            else if (type == '%') {
                return (this.getTotalBeforeDiscount() * this.discount.getAmount()) / 100.0;
            }
        }

        return 0D;
    }

    /**
     * The line gets the description as its comment, quantity 1, price value and type OTHER. The
     * returned object is the same one held in the list, so later edits to it change the sale.
     */
    public SaleItem addLine(String description, int lineType, double value, boolean hasTax){
        SaleItem ret = new SaleItem();
        ret.setPrice(value);
        ret.setQuantity(1);
        ret.setTaxable(hasTax);
        ret.setComment(description);
        ret.setType(SaleItem.OTHER);

        this.getItems().add(ret);

        return ret;
    }

    /**
     * Adds to the same list that getPayments returns and getPaid sums.
     */
    public void addPayment(Payment payment) {
        payments.add(payment);
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public double getPaid(){
        double ret = 0;
        for(Payment p : getPayments()){
            ret += p.getAmount();
        }
        return  ret;
    }

    public boolean isTaxable() {
        return taxable;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }
}
