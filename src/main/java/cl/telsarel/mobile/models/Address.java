/*
 * Plain data holder pairing a numeric id with an address string.
 */
package cl.telsarel.mobile.models;

public class Address {
    public int id;
    public String address;
}
