/*
 * Declares the accessors a receipt or invoice document must expose: status, date, type, client
 * name, id and number, money totals (total, discount, net total, totalAfecto, totalExento, net
 * discount, iva), links to other documents, the item list, and the related payment term, sale
 * type, facility, cash register, people and user. It holds no state or logic itself, and each
 * getter has a matching setter. Implementations decide how values are stored and whether the
 * totals are kept consistent with one another.
 */
package cl.telsarel.mobile.models;

import java.util.List;

public interface ReceiptInvoice {
    String getStatus();
    void setStatus(String status);

    String getDate();
    void setDate(String date);

    String getClientName();
    void setClientName(String clientName);

    int getInvoiceId();
    void setInvoiceId(int invoiceId);

    String getNumber();
    void setNumber(String number);

    String getTed();
    void setTed(String ted);

    double getTotal();
    void setTotal(double total);

    double getDiscount();
    void setDiscount(double discount);

    double getNetTotal();
    void setNetTotal(double netTotal);

    double getTotalAfecto();
    void setTotalAfecto(double totalAfecto);

    double getTotalExento();
    void setTotalExento(double totalExento);

    double getNetDiscount();
    void setNetDiscount(double netDiscount);

    double getIva();
    void setIva(double iva);

    /**
     * Document links are plain int ids rather than object references.
     */
    int getReferencedById();
    void setReferencedById(int referencedById);

    int getReferencesId();
    void setReferencesId(int referencesId);

    List<InvoiceItem> getItems();
    void setItems(List<InvoiceItem> items);

    PaymentTerm getPaymentTerm();
    void setPaymentTerm(PaymentTerm paymentTerm);

    IdName getDestination();
    void setDestination(IdName destination);

    SaleType getSaleType();
    void setSaleType(SaleType saleType);

    IdName getFacility();
    void setFacility(IdName facility);

    IdName getCashRegister();
    void setCashRegister(IdName cashRegister);

    Person getEmittedBy();
    void setEmittedBy(Person emittedBy);

    Person getReceivedBy();
    void setReceivedBy(Person receivedBy);

    User getUser();
    void setUser(User user);

    String getType();
    void setType(String type);
}
