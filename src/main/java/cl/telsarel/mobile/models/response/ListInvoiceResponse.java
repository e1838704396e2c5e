/*
 * Carries a list of invoices and an integer totalCount. There are only getters, so the fields are
 * filled from outside, and invoices is null until then.
 */
package cl.telsarel.mobile.models.response;

import cl.telsarel.mobile.models.Invoice;

import java.util.ArrayList;

public class ListInvoiceResponse {
	ArrayList<Invoice> invoices;
	int totalCount;

	public ArrayList<Invoice> getInvoices() {
		return invoices;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
