/*
 * One line of a guia: the product item, its names, price, cost, quantity and counted amount, image
 * and barcode.
 */
package cl.telsarel.mobile.models;

public class GuiaItem {
    public String name;
    public double price;
    public double cost;
    public double quantity;
    public double counted;

    public int productItemId;
    public String type;
    public String image;
    public String barCode1;

    public String fullName;
}
