/*
 * Outside the package this is read-only, since it has no setters; subclasses in the same package,
 * such as Party, fill the fields.
 */
package cl.telsarel.mobile.models;

/**
 * Issuer or customer as printed on a receipt header.
 */
public class Person {
    String rut;
    String name;
    String address;
    String phone;
    String giro;

    public String getRut() {
        return rut;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getGiro() {
        return giro;
    }
}
