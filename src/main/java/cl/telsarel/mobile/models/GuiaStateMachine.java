/*
 * Computes the status changes a guia may take next. The guia's direction comes from its origin and
 * destination ids through the three is checks, then getStatuses maps the current status for that
 * direction to an ordered list of GuiaStateItem entries taken from the shared map. Each entry
 * pairs the target status with the Spanish action label that leads to it.
 */
package cl.telsarel.mobile.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuiaStateMachine {
    /**
     * Status strings are compared with guia.status through equals, so the text and its case must
     * match exactly.
     */
    public static String ingresado = "Ingresado";
    public static String cerrado = "Cerrado";
    public static String enviado = "Enviado";
    public static String recibido = "Recibido";
    public static String anulado = "Anulado";
    public static String nofacturado = "NoFacturado";

    /**
     * Pairs a target status with the label of the action that moves a guia into it.
     */
    public static class GuiaStateItem {
        public GuiaStateItem(String status, String label) {
            this.status = status;
            this.label = label;
        }
        public String status;
        public String label;
        public int icon;
    }

    /**
     * Filled once in the static block; getStatuses returns these same shared instances, so a
     * change made to an item is seen by every later caller.
     */
    public static HashMap<String, GuiaStateItem> map = new HashMap<>();
    static {
        // Labels name the action that leads into each status, so Cerrado is reached by Bloquear
        // and Ingresado by Desbloquear.
        map.put(cerrado, new GuiaStateItem(cerrado, "Bloquear"));
        map.put(ingresado, new GuiaStateItem(ingresado, "Desbloquear"));
        map.put(enviado, new GuiaStateItem(enviado, "Enviar"));
        map.put(recibido, new GuiaStateItem(recibido, "Recibir"));
        map.put(anulado, new GuiaStateItem(anulado, "Anular"));
        map.put(nofacturado, new GuiaStateItem(nofacturado, "Facturar"));
    }


    /**
     * Outgoing means origin set and destination 0. The three direction checks never overlap, and a
     * guia with both ids at or below 0 matches none of them, so getStatuses returns an empty list
     * for it.
     */
    public static boolean isEgreso(Guia guia, int posMode) {
        int originId = guia.originId;
        int destinationId = guia.destinationId;

        return originId > 0 && destinationId == 0;
    }

    public static boolean isIngreso(Guia guia, int posMode) {
        int originId = guia.originId;
        int destinationId = guia.destinationId;

        return originId == 0 && destinationId > 0;
    }

    public static boolean isTransferencia(Guia guia, int posMode) {
        int originId = guia.originId;
        int destinationId = guia.destinationId;

        return originId > 0 && destinationId > 0;
    }

    /**
     * Tests each direction in turn; since at most one matches, only that direction's block adds
     * options. For a transfer at Cerrado the result is Enviar, Anular, Desbloquear in that order.
     * A status with no branch for the direction, such as Anulado, gives an empty list, and a null
     * status throws NullPointerException at equals once a direction matches.
     */
    public static List<GuiaStateItem> getStatuses(Guia guia, int posMode) {
        String status = guia.status;
        List<GuiaStateItem> statuses = new ArrayList<>();

        if (isTransferencia(guia, posMode)) {
            if (status.equals(ingresado)) {
                statuses.add(map.get(cerrado));
                statuses.add(map.get(anulado));
            } else if (status.equals(cerrado)) {
                statuses.add(map.get(enviado));
                statuses.add(map.get(anulado));
                statuses.add(map.get(ingresado));
            } else if (status.equals(enviado)) {
                statuses.add(map.get(recibido));
                statuses.add(map.get(anulado));
            } else if (status.equals(recibido)) {
                statuses.add(map.get(anulado));
            }
        }

        if (isIngreso(guia, posMode)) {
            if (status.equals(ingresado)) {
                statuses.add(map.get(cerrado));
                statuses.add(map.get(anulado));
            } else if (status.equals(cerrado)) {
                statuses.add(map.get(recibido));
                statuses.add(map.get(anulado));
                statuses.add(map.get(ingresado));
            } else if (status.equals(recibido)) {
                statuses.add(map.get(anulado));
            }
        }

        // For an outgoing GUIA_TRIBUTARIA, Facturar is added before the status-based options, so
        // it comes first in the list; at NoFacturado the status branch below offers it instead.
        if (isEgreso(guia, posMode) && "GUIA_TRIBUTARIA".equals(guia.type) && !status.equals(nofacturado)) {
            statuses.add(map.get(nofacturado));
        }

        // Outgoing guias stop at Enviado, where only Anular remains, since this block has no
        // Recibido step. For example, an outgoing GUIA_TRIBUTARIA at Ingresado yields Facturar,
        // Bloquear, Anular.
        if (isEgreso(guia, posMode)) {
            // At NoFacturado the list is Facturar then Anular, where Facturar targets NoFacturado,
            // the current status itself.
            if (status.equals(nofacturado)) {
                statuses.add(map.get(nofacturado));
                statuses.add(map.get(anulado));
            } else if (status.equals(ingresado)) {
                statuses.add(map.get(cerrado));
                statuses.add(map.get(anulado));
            } else if (status.equals(cerrado)) {
                statuses.add(map.get(enviado));
                statuses.add(map.get(anulado));
                statuses.add(map.get(ingresado));
            } else if (status.equals(enviado)) {
                statuses.add(map.get(anulado));
            }
        }

        return statuses;
    }
}
