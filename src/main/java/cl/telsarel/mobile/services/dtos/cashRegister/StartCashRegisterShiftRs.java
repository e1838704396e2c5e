/*
 * Holds the shift id, start time and start comment for a new shift.
 */
package cl.telsarel.mobile.services.dtos.cashRegister;

import java.util.Date;

public class StartCashRegisterShiftRs {

	public int id;
	public Date shiftStart;
	public String startComment;

}
