/*
 * Holds a client record that adds an id, contact, type and location fields to the inherited Person
 * fields, which it can set directly because they are package-visible. isOrganization compares type
 * with "ORGANIZATION", and toJson serializes the whole object, inherited fields included, with a
 * new default Gson.
 */
package cl.telsarel.mobile.models;

import com.google.gson.Gson;

/**
 * A client: the Person fields plus id, email, type ("PERSON" or "ORGANIZATION") and comuna.
 */
public class Party extends Person {
    int id;
    String email;
    String type;
    GeoBoundary district;
    int comunaId;

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGiro(String giro) {
        this.giro = giro;
    }

    /**
     * The match is exact and case-sensitive, so a null type or "organization" gives false.
     */
    public boolean isOrganization() {
        return "ORGANIZATION".equals(type);
    }

    public GeoBoundary getDistrict() {
        return district;
    }

    public void setDistrict(GeoBoundary district) {
        this.district = district;
    }

    public void setComunaId(int comunaId) {
        this.comunaId = comunaId;
    }

    /**
     * A default Gson leaves out null fields, so an unset email or district is absent from the
     * JSON.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
