/*
 * A brand with a logo and a count on top of the inherited id and name; its string form is just the
 * name.
 */
package cl.telsarel.mobile.models;

public class Brand extends IdName {

    private String logo;
    private int count;

    public int getCount() {
        return count;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public String toString() {
        return getName();
    }
}
