/*
 * Searches communes by a word: the word is URL-encoded into a GET, and Gson fills the reply's
 * items list from the JSON.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.models.GeoBoundary;
import cl.telsarel.mobile.rpc.AsyncCallback;

import java.util.List;

public class GeoService extends BaseService {

    public void SearchComunas(String sword, AsyncCallback<SearchComunasRs> callback) {
        execute("/Shipment/SearchCommune.rails?sword=" + encode(sword), callback);
    }

    public class SearchComunasRs {
        List<GeoBoundary> items;

        public List<GeoBoundary> getItems() {
            return items;
        }
    }
}
