/*
 * Holds BOLETA_GRATIS, a numeric license id of 10.
 */
package cl.telsarel.mobile.models;

public class License {
    public static final int BOLETA_GRATIS = 10;
}
