/*
 * Holds Party clients in a package-private list that starts empty and is read through getClients.
 */
package cl.telsarel.mobile.services.dtos.party;

import cl.telsarel.mobile.models.Party;

import java.util.ArrayList;
import java.util.List;

public class SearchRs {

	List<Party> clients = new ArrayList<>();

	public List<Party> getClients() {
		return clients;
	}

}
