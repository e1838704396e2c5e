/*
 * Pairs a whole-number price with its currency; setPrice sets both together.
 */
package cl.telsarel.mobile.models;

public class PriceComponent {
    long price;
    String currency;

    public void setPrice(long price, String currency) {
        this.price = price;
        this.currency = currency;
    }
}
