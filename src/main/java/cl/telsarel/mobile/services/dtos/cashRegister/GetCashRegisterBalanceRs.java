/*
 * Holds a register's shift id, shift start, currency, expected amount and payment method id.
 */
package cl.telsarel.mobile.services.dtos.cashRegister;

import java.util.Date;

public class GetCashRegisterBalanceRs {

	public int cashRegisterId;
	public int cashRegisterShiftId;
	public Date shiftStart;
	public String currency;
	public double expectedAmount;
	public int paymentMethodId;

}
