/*
 * Holds only the shift id returned after ending a cash register shift.
 */
package cl.telsarel.mobile.services.dtos.cashRegister;

public class EndCashRegisterShiftRs {

	public int cashRegisterShiftId;

}
