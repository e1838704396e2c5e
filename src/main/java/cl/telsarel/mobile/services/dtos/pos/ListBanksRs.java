/*
 * Holds the bank IdName list delivered to the listBanks callback.
 */
package cl.telsarel.mobile.services.dtos.pos;

import cl.telsarel.mobile.models.IdName;

import java.util.List;

public class ListBanksRs {

	public List<IdName> banks;

}
