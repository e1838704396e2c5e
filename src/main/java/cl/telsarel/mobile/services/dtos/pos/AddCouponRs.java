/*
 * Carries the coupon fields that addCoupon in PosService delivers to its callback: ids, quantity,
 * prices, taxes, status, names and flags.
 */
package cl.telsarel.mobile.services.dtos.pos;

public class AddCouponRs {

	public int couponId;
	public int quantity;
	public double iva;
	public double otherTaxes;
	public double price;
	public double totalSaleTaxesPercent;
	public int status;
	public String couponName;
	public String name;
	public boolean isComposite;
	public boolean taxable;
	public String type;
	public double netPrice;
}
