/*
 * Holds the inputs for listing invoices: from and to strings, a sort field, an offset and a limit,
 * a list of document types, and integer ids for facility, brand, sale type, receiver and payment
 * status, plus a number string. Each getter returns its field unchanged and each setter overwrites
 * it, so the setters can be called in any order. A field that is never set keeps its initializer:
 * from, to and sortField null, offset 0, limit 1000, the integer ids 0 and number empty.
 */
package cl.telsarel.mobile.models.request;

import cl.telsarel.mobile.models.IdName;

import java.util.ArrayList;
import java.util.List;

public class ListInvoiceRequest {

	private String from;
	private String to;
	private String sortField = null;
	private int offset = 0;
	private int limit = 1000;
	/**
	 * This starts as an empty mutable list. getDocumentTypesIds returns this same list, so adding
	 * to the returned list changes the request. The setter stores the caller's list reference as
	 * is, which may be null.
	 */
	private List<IdName> documentTypesIds = new ArrayList<IdName>();
	private int facilityId = 0;
	private int brandId = 0;
	private int saleTypeId = 0;
	private int receivedById = 0;
	private int paymentStatus = 0;
	private String number = "";
	

	
	public String getSortField() {
		return sortField;
	}
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public List<IdName> getDocumentTypesIds() {
		return documentTypesIds;
	}
	public void setDocumentTypesIds(List<IdName> documentTypesIds) {
		this.documentTypesIds = documentTypesIds;
	}
	public int getFacilityId() {
		return facilityId;
	}
	public void setFacilityId(int facilityId) {
		this.facilityId = facilityId;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	/**
	 * The parameter is named until, but it is stored in the to field, so getTo returns whatever is
	 * passed here.
	 */
	public void setTo(String until) {
		this.to = until;
	}
	public int getBrandId() {
		return brandId;
	}
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	public int getReceivedById() {
		return receivedById;
	}
	public void setReceivedById(int receivedById) {
		this.receivedById = receivedById;
	}
	public int getPaymentStatus() {
		return paymentStatus;
	}
	public void setPaymentStatus(int paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	public int getSaleTypeId() {
		return saleTypeId;
	}
	public void setSaleTypeId(int saleTypeId) {
		this.saleTypeId = saleTypeId;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	
	
	
}
