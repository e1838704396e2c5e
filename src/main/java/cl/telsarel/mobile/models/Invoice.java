/*
 * Flat record of one sales document: number and type, client, issuing and receiving ids, dates
 * kept as strings, facility, a payment summary, paid and total amounts, tax status and a linked
 * credit note. Every field is private, starts at an explicit 0, 0.0, false or null, and is reached
 * through a plain getter and setter pair. An instance nobody has filled therefore reports a null
 * client, a zero total and a non-digital document. No method here checks, converts or derives any
 * value.
 */
package cl.telsarel.mobile.models;

public class Invoice {

    /**
     * Ids are primitive ints, so an unset id reads as 0 rather than null; the same applies to
     * receivedById and referencedById.
     */
    private int emittedById = 0;
    private int id = 0;
    /**
     * The document number is a String here, while creditNoteNumber is an int, so comparing the two
     * needs a conversion.
     */
    private String number = null;
    private String description = null;
    private String currency = null;
    /**
     * The field is isDigital, but its accessors are isDigital() and setDigital, following the bean
     * pattern for booleans.
     */
    private boolean isDigital = false;
    private String siiStatus = null;
    private String rut = null;
    private int receivedById = 0;
    private String clientName = null;
    private String user = null;
    private String saleType = null;
    private String paymentTerm = null;
    private String status = null;
    private String type = null;
    private int referencedById = 0;

    /**
     * These six fields join the referencedById prefix to a second name; five are ints starting at
     * 0 and referencedByIddate is a String starting at null.
     */
    private int referencedByIdreferencedByNum = 0;
    private int referencedByIdreferencedByType = 0;
    private int referencedByIdreferencesId = 0;
    private int referencedByIdreferencesNum = 0;
    private int referencedByIdreferencesType = 0;
    private String referencedByIddate = null;

    /**
     * Dates are held as raw strings with no parsing, so their format is whatever the setter
     * received.
     */
    private String registeredDt = null;
    private String registeredDate = null;
    private String availableDate = null;
    private String facility = null;
    /**
     * Payment methods are kept as one String, not as a list of Payment or PaymentInvoice objects.
     */
    private String paymentMethods = null;

    /**
     * paid and total are independent doubles, and no method computes a balance from them; a caller
     * must subtract, so total 10000 and paid 4000 leave 6000 outstanding.
     */
    private double paid = 0.0;
    private double total = 0.0;
    private String validUntil = null;
    private String clientEmail = null;

    /**
     * Credit note link held as three ints, id, number and reason, each 0 until set.
     */
    private int creditNoteId = 0;
    private int creditNoteNumber = 0;

    private int creditNoteReason = 0;
    private String emittedByName = null;


    public int getEmittedById() {
        return emittedById;
    }

    public void setEmittedById(int emittedById) {
        this.emittedById = emittedById;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isDigital() {
        return isDigital;
    }

    /**
     * The setter drops the is prefix: setDigital(true) makes isDigital() return true.
     */
    public void setDigital(boolean digital) {
        isDigital = digital;
    }

    public String getSiiStatus() {
        return siiStatus;
    }

    public void setSiiStatus(String siiStatus) {
        this.siiStatus = siiStatus;
    }

    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public int getReceivedById() {
        return receivedById;
    }

    public void setReceivedById(int receivedById) {
        this.receivedById = receivedById;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getSaleType() {
        return saleType;
    }

    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    public String getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentTerm(String paymentTerm) {
        this.paymentTerm = paymentTerm;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getReferencedById() {
        return referencedById;
    }

    public void setReferencedById(int referencedById) {
        this.referencedById = referencedById;
    }

    public int getReferencedByIdreferencedByNum() {
        return referencedByIdreferencedByNum;
    }

    public void setReferencedByIdreferencedByNum(int referencedByIdreferencedByNum) {
        this.referencedByIdreferencedByNum = referencedByIdreferencedByNum;
    }

    public int getReferencedByIdreferencedByType() {
        return referencedByIdreferencedByType;
    }

    public void setReferencedByIdreferencedByType(int referencedByIdreferencedByType) {
        this.referencedByIdreferencedByType = referencedByIdreferencedByType;
    }

    public int getReferencedByIdreferencesId() {
        return referencedByIdreferencesId;
    }

    public void setReferencedByIdreferencesId(int referencedByIdreferencesId) {
        this.referencedByIdreferencesId = referencedByIdreferencesId;
    }

    public int getReferencedByIdreferencesNum() {
        return referencedByIdreferencesNum;
    }

    public void setReferencedByIdreferencesNum(int referencedByIdreferencesNum) {
        this.referencedByIdreferencesNum = referencedByIdreferencesNum;
    }

    public int getReferencedByIdreferencesType() {
        return referencedByIdreferencesType;
    }

    public void setReferencedByIdreferencesType(int referencedByIdreferencesType) {
        this.referencedByIdreferencesType = referencedByIdreferencesType;
    }

    public String getReferencedByIddate() {
        return referencedByIddate;
    }

    public void setReferencedByIddate(String referencedByIddate) {
        this.referencedByIddate = referencedByIddate;
    }

    public String getRegisteredDt() {
        return registeredDt;
    }

    public void setRegisteredDt(String registeredDt) {
        this.registeredDt = registeredDt;
    }

    public String getRegisteredDate() {
        return registeredDate;
    }

    public void setRegisteredDate(String registeredDate) {
        this.registeredDate = registeredDate;
    }

    public String getAvailableDate() {
        return availableDate;
    }

    public void setAvailableDate(String availableDate) {
        this.availableDate = availableDate;
    }

    public String getFacility() {
        return facility;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public String getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(String paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public int getCreditNoteId() {
        return creditNoteId;
    }

    public void setCreditNoteId(int creditNoteId) {
        this.creditNoteId = creditNoteId;
    }

    public int getCreditNoteNumber() {
        return creditNoteNumber;
    }

    public void setCreditNoteNumber(int creditNoteNumber) {
        this.creditNoteNumber = creditNoteNumber;
    }

    public int getCreditNoteReason() {
        return creditNoteReason;
    }

    public void setCreditNoteReason(int creditNoteReason) {
        this.creditNoteReason = creditNoteReason;
    }

    public String getEmittedByName() {
        return emittedByName;
    }

    public void setEmittedByName(String emittedByName) {
        this.emittedByName = emittedByName;
    }

}
