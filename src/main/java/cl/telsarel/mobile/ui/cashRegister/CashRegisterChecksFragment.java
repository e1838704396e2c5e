/*
 * Declares an empty class in the cash register package, with no members.
 */
package cl.telsarel.mobile.ui.cashRegister;

public class CashRegisterChecksFragment {
}
