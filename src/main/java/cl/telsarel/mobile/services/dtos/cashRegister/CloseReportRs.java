/*
 * Carries a cash register close report: shift data, overall totals and one Balance per payment
 * method. getChecks finds the check balance through getBalance and falls back to an empty list.
 */
package cl.telsarel.mobile.services.dtos.cashRegister;

import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.models.PaymentMethod;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloseReportRs {

	public int cashRegisterId;
	public Date shiftStart;
	public String currency;
	public String openUser;
	public double totalWithdrawals;
	public double totalPayments;
	public double initialBalance;
	public double expectedBalance;
	public List<Balance> balances = new ArrayList<Balance>();

	public List<Payment> getChecks() {
		// Payment method 1 holds the checks
		Balance balance = getBalance(PaymentMethod.CHECK);
		// When no check balance exists, a new empty list is returned instead of null. When one
		// does exist, its own payments list is returned, so changes to it alter this report.
		if (balance != null)
			return balance.payments;
		else
			return new ArrayList<Payment>();
	}

	/**
	 * Scans the balances in order and returns the first one whose paymentMethodId matches.
	 */
	public Balance getBalance(int paymentMethodId) {
		for (Balance balance: balances) {
			if (balance.paymentMethodId == paymentMethodId)
				return balance;
		}
		// Reached when the list is empty or no id matches; callers must handle null.
		return null;
	}
}
