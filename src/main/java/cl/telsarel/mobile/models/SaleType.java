/*
 * IdName subtype whose getName returns the description field instead of the inherited name.
 */
package cl.telsarel.mobile.models;

public class SaleType extends IdName {
    public static int Store = 1;
    String description;

    @Override
    public String getName(){
        return description;
    }

    public String getDescription() {
        return this.description;
    }
}
