/*
 * Carries the register id, the closeAll flag, a comment and a Balance list per payment method for
 * ending a shift.
 */
package cl.telsarel.mobile.services.dtos.cashRegister;

import java.util.ArrayList;
import java.util.List;

public class EndCashRegisterShiftRq {

	public int cashRegisterId;
	public boolean closeAll;
	public String comment;

	public List<Balance> balances = new ArrayList<Balance>();

}
