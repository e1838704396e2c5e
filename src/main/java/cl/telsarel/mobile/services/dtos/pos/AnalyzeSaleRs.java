/*
 * Carries the SaleItem list that analyzeSale delivers to its callback.
 */
package cl.telsarel.mobile.services.dtos.pos;

import cl.telsarel.mobile.models.SaleItem;

import java.util.List;

public class AnalyzeSaleRs {
	public List<SaleItem> items;
}
