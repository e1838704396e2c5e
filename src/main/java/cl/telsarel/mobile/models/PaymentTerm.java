/*
 * An IdName payment term; PagoAlContado holds the id 1.
 */
package cl.telsarel.mobile.models;

public class PaymentTerm extends IdName {
    public static int PagoAlContado = 1;
}
