/*
 * One payment as entered: amount, a payment method type code, reference number, bank id and name,
 * and the effective date, reached through plain getters and setters with no checks.
 */
package cl.telsarel.mobile.models;

import java.util.Date;

public class Payment {
    /**
     * Fields are package-private, so other classes in this package can read or set them without
     * the accessors.
     */
    double amount;
    /**
     * Stored as an int code; PaymentMethod.findById also takes an int id and returns null for any
     * id outside 0 to 4.
     */
    int paymentMethodType;
    String referenceNumber;
    int bankId;
    /**
     * The effective date is a Date here, while PaymentInvoice keeps its effective date as a
     * String.
     */
    Date effectiveDate;

    String bankName;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getPaymentMethodType() {
        return paymentMethodType;
    }

    public void setPaymentMethodType(int paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
