/*
 * Wraps point-of-sale server calls. Each method builds a path ending in .rails, adds query values
 * or a JSON-bearing parameter, and hands it with the caller's callback to the inherited execute or
 * executePost. Results come back only through the AsyncCallback, typed as Invoice, a nested
 * response class or another response DTO. addSale also changes its input before posting.
 */
package cl.telsarel.mobile.services.dtos.pos;

import cl.telsarel.mobile.models.ProductItem;
import cl.telsarel.mobile.models.ReturnItem;
import cl.telsarel.mobile.models.Sale;
import cl.telsarel.mobile.models.SaleItem;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.models.request.ListInvoiceRequest;
import cl.telsarel.mobile.models.response.ListInvoiceResponse;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.services.BaseService;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosService extends BaseService {

	/**
	 * Whenever getDiscount is non-null, this appends a discount SaleItem to sale.getItems(),
	 * priced from getTotalDiscount, then posts the sale under the invoiceJson key. Calling it
	 * again on the same Sale repeats the append.
	 */
	public void addSale(Sale sale, AsyncCallback<Invoice> asyncCallback) {
		// Agregar el item para el descuento
		if (sale.getDiscount() != null) {
			SaleItem item = SaleItem.createDiscount(sale.getTotalDiscount());
			sale.getItems().add(item);
		}
		executePost("/InventoryJSON/SaveInvoice.rails?getTed=true", params("invoiceJson", sale), asyncCallback);
	}

	public void listSaleTypes(AsyncCallback<ListSaleTypesRs> asyncCallback) {
		execute("/Sale/ListSalesChannels.rails", asyncCallback);
	}

	/**
	 * Serializes the request with Gson into a map built here under the json key, instead of going
	 * through params.
	 */
	public void listInvoices(ListInvoiceRequest request, AsyncCallback<ListInvoiceResponse> asyncCallback) {
		String jsonRequest = new Gson().toJson(request);
		Map<String, String> params = new HashMap<>();
		params.put("json", jsonRequest);
		executePost("/InventoryJSON/ListInvoices.rails", params, asyncCallback);
	}

	public void analyzeSale(Sale sale, AsyncCallback<AnalyzeSaleRs> asyncCallback) {
		executePost("/Pos/AnalyzeSale.rails", params("json", sale), asyncCallback);
	}

	/**
	 * The coupon number goes through encode into the query string, while the whole sale is posted
	 * as json.
	 */
	public void addCoupon(String couponNumber, Sale sale, AsyncCallback<AddCouponRs> asyncCallback) {
		executePost("/InventoryJSON/AddCoupon.rails?couponName=" + encode(couponNumber), params("json", sale), asyncCallback);
	}

	/**
	 * Wraps the invoice id and items in a ReturnItemsRq so both travel as one json parameter.
	 */
	public void returnItems(int invoiceId, List<ReturnItem> returnItems, AsyncCallback<ReturnItemsRs> asyncCallback) {
		executePost("/Pos/ReturnItems.rails", params("json", new ReturnItemsRq(invoiceId, returnItems)), asyncCallback);
	}

	/**
	 * Uses execute rather than executePost, with the card number passed through encode into the
	 * query.
	 */
	public void findGiftCard(String number, AsyncCallback<ProductItem> asyncCallback){
		execute("/GiftCard/FindGiftCard.rails?number="+ encode(number), asyncCallback);
	}

	/**
	 * The int id is concatenated into the query as decimal text with no encoding.
	 */
	public void findInvoice(int invoiceId, AsyncCallback<ListInvoiceResponse> asyncCallback){
		execute("/InventoryJSON/FindInvoice.rails?getTed=true&invoiceId="+ invoiceId, asyncCallback);
	}

	public void listBanks(AsyncCallback<ListBanksRs> asyncCallback) {
		execute("/InventoryJSON/ListBanks.rails", asyncCallback);
	}

	/**
	 * voidInvoice and deleteInvoice share VoidInvoiceRs as their result type. deleteInvoice also
	 * sends validateDate=true.
	 */
	public void voidInvoice(int invoiceId, AsyncCallback<VoidInvoiceRs> asyncCallback) {
		execute("/InventoryJSON/VoidInvoice.rails?id=" + invoiceId+"&partyId=", asyncCallback);
	}

	public void deleteInvoice(int invoiceId, AsyncCallback<VoidInvoiceRs> asyncCallback) {
		execute("/InventoryJSON/DeleteInvoice.rails?id=" + invoiceId+"&validateDate=true&partyId=", asyncCallback);
	}

	/**
	 * This is a non-static inner class, so creating it with new needs an enclosing PosService.
	 * setItems stores the given list itself.
	 */
	public class ListSaleTypesRs {
		public void setItems(List<SaleType> saleTypes) {
			this.items = saleTypes;
		}

		public List<SaleType> getItems() {
			return items;
		}

		List<SaleType> items;

	}
	/**
	 * This is the result type for both voidInvoice and deleteInvoice. creditNote stays null unless
	 * it is set.
	 */
	public class VoidInvoiceRs{
		int id;
		VoidInvoiceCreditNoteRs creditNote;

		public int getId(){
			return this.id;
		}

		public void setId(int id){
			this.id = id;
		}

		public VoidInvoiceCreditNoteRs getCreditNote(){
			return this.creditNote;
		}

		public void setCreditNote(VoidInvoiceCreditNoteRs creditNote){
			this.creditNote = creditNote;
		}
	}
	/**
	 * Holds the credit note's id and number, both plain ints that default to 0.
	 */
	public class VoidInvoiceCreditNoteRs{

		int id;
		int number;

		public int getId(){
			return this.id;
		}

		public void setId(int id){
			this.id = id;
		}

		public int getNumber(){
			return this.number;
		}

		public void setNumber(int number){
			this.number = number;
		}
	}

	/**
	 * Static, so it can be created without an enclosing PosService. Its fields are package-private
	 * and have no accessors.
	 */
	public static class ReturnItemsRq {
		int invoiceId;
		List<ReturnItem> items;

		public ReturnItemsRq(int invoiceId, List<ReturnItem> items) {
			this.invoiceId = invoiceId;
			this.items = items;
		}
	}

}
