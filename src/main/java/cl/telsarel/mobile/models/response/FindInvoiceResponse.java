/*
 * Holds the data of one invoice. This covers ids and name pairs for facility, cash register and
 * destination, and text for number, status, type and dates. It also holds cross-reference ids,
 * amounts such as total, iva and discounts, the emitting and receiving people, line items,
 * associated documents, payments and a destination address. The class also acts as a
 * ReceiptInvoice, and its interface methods use the same fields as the plain accessors, so
 * getInvoiceId and getId read one shared id. Nothing is computed here: each setter stores its
 * value as given and each getter returns it.
 */
package cl.telsarel.mobile.models.response;

import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Invoice;
import cl.telsarel.mobile.models.InvoiceItem;
import cl.telsarel.mobile.models.PaymentInvoice;
import cl.telsarel.mobile.models.PaymentTerm;
import cl.telsarel.mobile.models.Person;
import cl.telsarel.mobile.models.PostalAddress;
import cl.telsarel.mobile.models.ReceiptInvoice;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.models.User;

import java.util.ArrayList;
import java.util.List;

public class FindInvoiceResponse implements ReceiptInvoice {
	/**
	 * This single field backs both getId/setId and the interface pair getInvoiceId/setInvoiceId.
	 * Writing through either pair changes what both report.
	 */
	int id = 0;

	/**
	 * These numeric ids are separate from the facility and destination IdName objects below. No
	 * code here keeps the numbers and the objects consistent with each other.
	 */
	int originId = 0;
	int destinationId = 0;

	IdName facility = null;
	IdName cashRegister = null;
	IdName destination = null;
	String number = null;
	String comment = null;
	String currency = null;
	/**
	 * The accessors are isDigital() and setDigital(...). A bean-style reader therefore sees this
	 * as a property named digital.
	 */
	boolean isDigital = false;
	String siiStatus = null;
	String rut = null;
	/**
	 * user, saleType and paymentTerm have no initializer, so they are null until set.
	 */
	User user;
	/**
	 * saleTypeId and the saleType object are set independently. Setting one does not update the
	 * other.
	 */
	int saleTypeId = 0;
	SaleType saleType;
	PaymentTerm paymentTerm;
	String status = null;
	String type = null;

	/**
	 * The referencedBy trio and the references trio are plain ints that default to 0. Each of the
	 * six values is set through its own setter.
	 */
	int referencedById = 0;
	int referencedByNum = 0;
	int referencedByType = 0;

	int referencesId = 0;
	int referencesNum = 0;
	int referencesType = 0;

	/**
	 * Dates are kept as strings. Nothing in this class parses or validates their format.
	 */
	String date = null;
	String registeredDate = null;
	String availableDate = null;
	String paymentMethods = null;
	/**
	 * The amounts are stored exactly as set. For example, setTotal(100) leaves total at 100
	 * regardless of netTotal, iva or discount, because no field is derived from the others here.
	 */
	double paid = 0;
	double total = 0;
	int reasonGuiaId = 0;
	int declarePeriod = 0;
	String validUntil = null;
	double discount = 0;
	double netDiscount = 0;
	double netTotal = 0;
	double iva = 0;
	Person emittedBy;
	Person receivedBy;
	/**
	 * items and associatedDocuments start as empty lists, while payments starts null. Code that
	 * loops over getPayments() has to handle null unless setPayments was called first.
	 */
	List<InvoiceItem> items = new ArrayList<InvoiceItem>();
	List<Invoice> associatedDocuments = new ArrayList<Invoice>();
	List<PaymentInvoice> payments;
	double totalAfecto = 0;
	double totalExento = 0;
	boolean allowsReserve = false;
	
	
	PostalAddress destinationAddress = null;
	
	
	
	
	
	public SaleType getSaleType() {
		return saleType;
	}
	public void setSaleType(SaleType saleType) {
		this.saleType = saleType;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOriginId() {
		return originId;
	}
	public void setOriginId(int originId) {
		this.originId = originId;
	}
	public int getDestinationId() {
		return destinationId;
	}
	public void setDestinationId(int destinationId) {
		this.destinationId = destinationId;
	}
	public IdName getFacility() {
		return facility;
	}
	public void setFacility(IdName facility) {
		this.facility = facility;
	}
	public IdName getDestination() {
		return destination;
	}
	public void setDestination(IdName destination) {
		this.destination = destination;
	}

	/**
	 * This returns the same id field as getId.
	 */
	@Override
	public int getInvoiceId() {
		return id;
	}

	/**
	 * This getter satisfies the ReceiptInvoice contract, and setNumber writes the same field.
	 */
	@Override
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	
	public IdName getCashRegister() {
		return cashRegister;
	}
	public void setCashRegister(IdName cashRegister) {
		this.cashRegister = cashRegister;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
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
	public void setDigital(boolean isDigital) {
		this.isDigital = isDigital;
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
	
	public Person getReceivedBy() {
		return receivedBy;
	}
	public void setReceivedBy(Person receivedBy) {
		this.receivedBy = receivedBy;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public int getSaleTypeId() {
		return saleTypeId;
	}
	public void setSaleTypeId(int saleTypeId) {
		this.saleTypeId = saleTypeId;
	}
	public PaymentTerm getPaymentTerm() {
		return paymentTerm;
	}
	public void setPaymentTerm(PaymentTerm paymentTerm) {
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
	public int getReferencedByNum() {
		return referencedByNum;
	}
	public void setReferencedByNum(int referencedByNum) {
		this.referencedByNum = referencedByNum;
	}
	public int getReferencedByType() {
		return referencedByType;
	}
	public void setReferencedByType(int referencedByType) {
		this.referencedByType = referencedByType;
	}
	public int getReferencesId() {
		return referencesId;
	}
	public void setReferencesId(int referencesId) {
		this.referencesId = referencesId;
	}
	public int getReferencesNum() {
		return referencesNum;
	}
	public void setReferencesNum(int referencesNum) {
		this.referencesNum = referencesNum;
	}
	public int getReferencesType() {
		return referencesType;
	}
	public void setReferencesType(int referencesType) {
		this.referencesType = referencesType;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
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
	public int getReasonGuiaId() {
		return reasonGuiaId;
	}
	public void setReasonGuiaId(int reasonGuiaId) {
		this.reasonGuiaId = reasonGuiaId;
	}
	public int getDeclarePeriod() {
		return declarePeriod;
	}
	public void setDeclarePeriod(int declarePeriod) {
		this.declarePeriod = declarePeriod;
	}
	public String getValidUntil() {
		return validUntil;
	}
	public void setValidUntil(String validUntil) {
		this.validUntil = validUntil;
	}
	public double getDiscount() {
		return discount;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public double getNetDiscount() {
		return netDiscount;
	}
	public void setNetDiscount(double netDiscount) {
		this.netDiscount = netDiscount;
	}
	public double getNetTotal() {
		return netTotal;
	}
	public void setNetTotal(double netTotal) {
		this.netTotal = netTotal;
	}
	public double getIva() {
		return iva;
	}
	public void setIva(double iva) {
		this.iva = iva;
	}


	/**
	 * emittedBy is part of the ReceiptInvoice contract, whereas receivedBy has only plain
	 * accessors.
	 */
	@Override
	public Person getEmittedBy() {
		return emittedBy;
	}
	@Override
	public void setEmittedBy(Person emittedBy) {
		this.emittedBy = emittedBy;
	}
	
	/**
	 * This returns the live list, not a copy, so adding items to it changes this response
	 * directly.
	 */
	public List<InvoiceItem> getItems() {
		return items;
	}
	public void setItems(List<InvoiceItem> items) {
		this.items = items;
	}
	public List<Invoice> getAssociatedDocuments() {
		return associatedDocuments;
	}
	public void setAssociatedDocuments(List<Invoice> associatedDocuments) {
		this.associatedDocuments = associatedDocuments;
	}
	public List<PaymentInvoice> getPayments() {
		return payments;
	}
	public void setPayments(List<PaymentInvoice> payments) {
		this.payments = payments;
	}
	public double getTotalAfecto() {
		return totalAfecto;
	}
	public void setTotalAfecto(double totalAfecto) {
		this.totalAfecto = totalAfecto;
	}
	public double getTotalExento() {
		return totalExento;
	}
	public void setTotalExento(double totalExento) {
		this.totalExento = totalExento;
	}
	public boolean isAllowsReserve() {
		return allowsReserve;
	}
	public void setAllowsReserve(boolean allowsReserve) {
		this.allowsReserve = allowsReserve;
	}
	public PostalAddress getDestinationAddress() {
		return destinationAddress;
	}
	public void setDestinationAddress(PostalAddress destinationAddress) {
		this.destinationAddress = destinationAddress;
	}
	/**
	 * ted is public, so it can be assigned directly as well as through setTed. getTed returns
	 * whichever value was written last.
	 */
	public String ted;
	@Override
	public String getTed() {
		return ted;
	}
	/**
	 * This writes the same id field as setId.
	 */
	@Override
	public void setInvoiceId(int id) {
			this.id = id;
	}
	@Override
	public void setClientName(String clientName) {
	}
	
	public void setTed(String ted) {
		this.ted = ted;
	}

	
	public String getClientName() {
		return null;
	}
	
	
	
}
