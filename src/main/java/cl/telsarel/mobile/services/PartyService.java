/*
 * Client and contact calls: search by word, lookup by Rut or id, listing a client's accounts, and
 * saving a party posted as JSON.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.models.Party;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.services.dtos.party.ListAccountsRs;
import cl.telsarel.mobile.services.dtos.party.SearchRs;

public class PartyService extends BaseService {

    public void search(String sword, AsyncCallback<SearchRs> callback) {
        execute("/Pos/SearchClients.rails?sword=" + encode(sword), callback);
    }

    public void findDataFromSII(Rut rut, AsyncCallback<Party> callback) {
        execute("/Contact/FindByRut.rails?rut=" + rut.toString(), callback);
    }

    public void saveParty(Party party, AsyncCallback<Party> callback) {
        // Copies the district's id into comunaId on the caller's own Party object before
        // serializing it. A party without a district keeps whatever comunaId it already had.
        if (party.getDistrict() != null) {
            party.setComunaId(party.getDistrict().getId());
        }
        executePost("/InventoryJSON/SaveClient.rails", params("json", party), callback);
    }

    public void findParty(int id, AsyncCallback<Party> callback) {
        execute("/Contact/FindContact.rails?id=" + id + "&addSummary=0", callback);
    }

    public void listAccounts(int clientId, AsyncCallback<ListAccountsRs> callback) {
        execute("/Sale/ListAccounts.rails?clientId=" + clientId, callback);
    }
}
