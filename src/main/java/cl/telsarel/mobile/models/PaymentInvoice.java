/*
 * Record of a payment as applied to an invoice: the amount paid and the amount applied, two
 * reference fields, the effective date as text, and the payment method given as a string, as an id
 * and as a name. All fields start at 0, 0.0 or null and are reached through getters and setters
 * that store values unchanged.
 */
package cl.telsarel.mobile.models;

public class PaymentInvoice {

    private int id = 0;
    private double amount = 0.0;
    /**
     * amount and amountApplied are set separately and nothing here relates them: a payment of 5000
     * may show 3000 applied, and the 2000 difference is not stored anywhere in this class.
     */
    private double amountApplied = 0.0;
    /**
     * paymentRefNum and referenceNumber are distinct fields with their own accessors, so setting
     * one leaves the other null.
     */
    private String paymentRefNum = null;
    private String referenceNumber = null;
    private String effectiveDate = null;
    /**
     * The payment method is stored three ways, as a String type, an int id starting at 0 and a
     * display name, and each is set on its own.
     */
    private String paymentMethodType = null;
    private int paymentMethodTypeId = 0;
    private String paymentMethodTypeName = null;
    private String comment = null;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmountApplied() {
        return amountApplied;
    }

    public void setAmountApplied(double amountApplied) {
        this.amountApplied = amountApplied;
    }

    public String getPaymentRefNum() {
        return paymentRefNum;
    }

    public void setPaymentRefNum(String paymentRefNum) {
        this.paymentRefNum = paymentRefNum;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    public void setPaymentMethodType(String paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public int getPaymentMethodTypeId() {
        return paymentMethodTypeId;
    }

    public void setPaymentMethodTypeId(int paymentMethodTypeId) {
        this.paymentMethodTypeId = paymentMethodTypeId;
    }

    public String getPaymentMethodTypeName() {
        return paymentMethodTypeName;
    }

    public void setPaymentMethodTypeName(String paymentMethodTypeName) {
        this.paymentMethodTypeName = paymentMethodTypeName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
