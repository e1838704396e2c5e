/*
 * Id and address pair whose package-private fields have no accessors.
 */
package cl.telsarel.mobile.models;

public class PostalAddress {
    int id;
    String address;
}
