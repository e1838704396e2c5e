/*
 * Holds the amounts and payment list for one payment method. CloseReportRs and
 * EndCashRegisterShiftRq each carry a list of these.
 */
package cl.telsarel.mobile.services.dtos.cashRegister;

import cl.telsarel.mobile.models.Payment;

import java.util.ArrayList;
import java.util.List;

public class Balance {

	public int paymentMethodId;
	public String paymentMethodName;
	public String currency;
	public double actualAmount;
	public double withdrawalAmount;
	public double expectedAmount;

	/**
	 * Starts as an empty list, so callers can add payments without a null check.
	 */
	public List<Payment> payments = new ArrayList<Payment>();

}
