/*
 * Describes an inventory count request: filter criteria, facility, status, comment and a list of
 * per-product items, each holding a quantity and a counted value. Both nested classes are static,
 * so they can be built without a TakeInventoryRq.
 */
package cl.telsarel.mobile.services.dtos.guias;

import java.util.List;

public class TakeInventoryRq {

	public int id;
	public String comment;
	public int status;

	public TakeInventoryCriteria criteria;
	public int facilityId;

	public List<TakeInventoryItem> items;

	public static class TakeInventoryCriteria {
		public int invoiceId;
		public int categoryId;
		public int brandId;
	}

	public static class TakeInventoryItem {

		public TakeInventoryItem() {
		}

		/**
		 * Arguments are assigned in the order productItemId, quantity, counted. The no-argument
		 * constructor leaves all three at zero.
		 */
		public TakeInventoryItem(int productItemId, int quantity, int counted) {
			this.productItemId = productItemId;
			this.quantity = quantity;
			this.counted = counted;
		}

		public int productItemId;
		public int quantity;
		public int counted;
	}

}
