package cl.telsarel.mobile.models;

/**
 * type is '$' for a fixed amount or '%' for a percentage.
 */
public class Discount {
    double amount;
    char type;

    public Discount(double amount, char type) {
        this.amount = amount;
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public char getType() {
        return type;
    }
}
