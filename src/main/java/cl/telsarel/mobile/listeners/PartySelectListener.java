/*
 * Callback that receives the Party picked in a client search.
 */
package cl.telsarel.mobile.listeners;

import cl.telsarel.mobile.models.Party;

public interface PartySelectListener {
    void onPartySelected(Party party);
}
