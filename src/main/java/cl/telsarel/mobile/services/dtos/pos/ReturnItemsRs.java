/*
 * Carries the invoice id, the sale items and the party that returnItems delivers to its callback.
 */
package cl.telsarel.mobile.services.dtos.pos;

import cl.telsarel.mobile.models.Party;
import cl.telsarel.mobile.models.SaleItem;

import java.util.Collection;

public class ReturnItemsRs {

	public int invoiceId;
	public Collection<SaleItem> items;
	public Party party;

}
