/*
 * Holds the invoice that PosService.addSale delivers to its callback, and implements
 * ReceiptInvoice so code typed to that interface can read or fill it. Each field has an overridden
 * getter and setter pair. Every field except items is public and can be written directly; items is
 * package-private and starts empty. AddSaleRs has the same fields and methods, so code written
 * against ReceiptInvoice handles both alike.
 */
package cl.telsarel.mobile.services.dtos.pos;

import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.InvoiceItem;
import cl.telsarel.mobile.models.PaymentTerm;
import cl.telsarel.mobile.models.Person;
import cl.telsarel.mobile.models.ReceiptInvoice;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.models.User;

import java.util.ArrayList;
import java.util.List;

public class Invoice implements ReceiptInvoice {

	/**
	 * setInvoiceId, setNumber and setTed overwrite these three. The ted setter comes last in the
	 * class, separated from its getter.
	 */
	public int invoiceId;
	public String number;
	public String ted;
	public IdName cashRegister;
	public SaleType saleType;
	public IdName facility;
	public IdName destination;
	public Person receivedBy;
	public String clientName;
	public User user;
	public PaymentTerm paymentTerm;
	public String status;
	public String type;
	public int referencedById;
	public int referencesId;
	public String date;
	public double total;
	public double discount;
	public double netDiscount;
	public double netTotal;
	public double iva;
	public Person emittedBy;

	/**
	 * Initialized to an empty list so getItems gives a list rather than null until setItems swaps
	 * it. Being package-private, it is reachable from other packages only through the accessors.
	 */
	List<InvoiceItem> items = new ArrayList<>();

	public double totalAfecto;
	public double totalExento;

	/**
	 * Zeroes both reference ids and all amounts explicitly, so a freshly built invoice shows zero
	 * totals until the response or a caller fills them.
	 */
	public Invoice() {
		referencedById = 0;
		referencesId = 0;
		total = 0.0d;
		discount = 0.0d;
		netDiscount = 0.0d;
		netTotal = 0.0d;
		iva = 0.0d;
		totalAfecto = 0.0d;
		totalExento = 0.0d;
	}

	/**
	 * The accessors below read or write their field directly without validation. Nulls, empty
	 * strings and negative amounts are kept as given.
	 */
	@Override
	public int getInvoiceId() {
		return invoiceId;
	}

	@Override
	public String getNumber() {
		return number;
	}

	@Override
	public String getTed() {
		return ted;
	}

	@Override
	public void setInvoiceId(int invoiceId) {
		this.invoiceId = invoiceId;
	}

	@Override
	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public IdName getCashRegister() {
		return cashRegister;
	}

	@Override
	public void setCashRegister(IdName cashRegister) {
		this.cashRegister = cashRegister;
	}

	@Override
	public SaleType getSaleType() {
		return saleType;
	}

	@Override
	public void setSaleType(SaleType saleType) {
		this.saleType = saleType;
	}

	@Override
	public IdName getFacility() {
		return facility;
	}

	@Override
	public void setFacility(IdName facility) {
		this.facility = facility;
	}

	@Override
	public IdName getDestination() {
		return destination;
	}

	@Override
	public void setDestination(IdName destination) {
		this.destination = destination;
	}

	@Override
	public Person getReceivedBy() {
		return receivedBy;
	}

	@Override
	public void setReceivedBy(Person receivedBy) {
		this.receivedBy = receivedBy;
	}

	@Override
	public String getClientName() {
		return clientName;
	}

	@Override
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	@Override
	public User getUser() {
		return user;
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public PaymentTerm getPaymentTerm() {
		return paymentTerm;
	}

	@Override
	public void setPaymentTerm(PaymentTerm paymentTerm) {
		this.paymentTerm = paymentTerm;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A value of 0 in either reference id is what the constructor leaves when no other invoice is
	 * referenced.
	 */
	@Override
	public int getReferencedById() {
		return referencedById;
	}

	@Override
	public void setReferencedById(int referencedById) {
		this.referencedById = referencedById;
	}

	@Override
	public int getReferencesId() {
		return referencesId;
	}

	@Override
	public void setReferencesId(int referencesId) {
		this.referencesId = referencesId;
	}

	@Override
	public String getDate() {
		return date;
	}

	@Override
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The amounts total, discount, netDiscount, netTotal and iva are independent fields. Setting
	 * one never updates another, so callers keep them in step.
	 */
	@Override
	public double getTotal() {
		return total;
	}

	@Override
	public void setTotal(double total) {
		this.total = total;
	}

	@Override
	public double getDiscount() {
		return discount;
	}

	@Override
	public void setDiscount(double discount) {
		this.discount = discount;
	}

	@Override
	public double getNetDiscount() {
		return netDiscount;
	}

	@Override
	public void setNetDiscount(double netDiscount) {
		this.netDiscount = netDiscount;
	}

	@Override
	public double getNetTotal() {
		return netTotal;
	}

	@Override
	public void setNetTotal(double netTotal) {
		this.netTotal = netTotal;
	}

	@Override
	public double getIva() {
		return iva;
	}

	@Override
	public void setIva(double iva) {
		this.iva = iva;
	}

	@Override
	public Person getEmittedBy() {
		return emittedBy;
	}

	@Override
	public void setEmittedBy(Person emittedBy) {
		this.emittedBy = emittedBy;
	}

	/**
	 * Hands back the stored list itself, so changes made through it affect this invoice.
	 */
	@Override
	public List<InvoiceItem> getItems() {
		return items;
	}

	/**
	 * Keeps the given reference rather than a copy. Later edits to that list appear here, and null
	 * makes getItems return null.
	 */
	@Override
	public void setItems(List<InvoiceItem> items) {
		this.items = items;
	}

	/**
	 * totalAfecto and totalExento are stored separately from total and netTotal and are not
	 * computed from items.
	 */
	@Override
	public double getTotalAfecto() {
		return totalAfecto;
	}

	@Override
	public void setTotalAfecto(double totalAfecto) {
		this.totalAfecto = totalAfecto;
	}

	@Override
	public double getTotalExento() {
		return totalExento;
	}

	@Override
	public void setTotalExento(double totalExento) {
		this.totalExento = totalExento;
	}

	@Override
	public void setTed(String ted) {
		this.ted = ted;
	}

}
