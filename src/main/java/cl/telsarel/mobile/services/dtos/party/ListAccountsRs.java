/*
 * Holds a party's accounts, starting empty, and looks one up by type.
 */
package cl.telsarel.mobile.services.dtos.party;

import cl.telsarel.mobile.models.Account;

import java.util.ArrayList;
import java.util.List;

public class ListAccountsRs {

	public List<Account> accounts = new ArrayList<Account>();

	/**
	 * Returns the first account whose getType equals type. Returns null when the list is empty or
	 * nothing matches.
	 */
	public Account getAccount(int type) {
		for(Account account : accounts) {
			if(account.getType() == type) {
				return account;
			}
		}
		return null;
	}
}
