/*
 * Data record of a guia: number, date, type, status, origin and destination with ids and
 * addresses, issuing and receiving parties, currency, total and line items.
 */
package cl.telsarel.mobile.models;

import java.util.Date;
import java.util.List;

public class Guia {
    public int id;
    public int number;
    public Date date;
    public String type;
    public String status;
    public int reasonGuiaId;
    /**
     * GuiaStateMachine reads these two ids to tell outgoing (origin only), incoming (destination
     * only) and transfer (both) guias apart, with 0 meaning not set.
     */
    public int originId;
    public int destinationId;
    public String origin;
    public String destination;
    public IdName receivedBy;
    public IdName emittedBy;
    public String currency;
    public String comment;
    public Address originAddress;

    public Address destinationAddress;
    public double total;

    public List<GuiaItem> items;
}
