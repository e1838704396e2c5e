/*
 * Catalog of the five payment methods the app offers, each with an id, a Spanish name and a
 * drawable icon from R. A static block fills one shared list when the class loads;
 * getPaymentMethods hands out that list and findById searches it one entry at a time.
 */
package cl.telsarel.mobile.models;

import cl.telsarel.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethod {
    /**
     * Ids 0 to 3 have named constants, while Transferencia is added with the literal id 4.
     */
    public static final int EFECTIVO = 0;
    public static final int CHECK = 1;
    public static final int CREDIT_CARD = 2;
    public static final int DEBIT_CARD = 3;
    private int id;
    private String name;

    private int icon;

    public PaymentMethod(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * getPaymentMethods returns this same ArrayList, not a copy, so a caller adding or removing
     * entries changes the catalog for every other caller.
     */
    static ArrayList<PaymentMethod> lines = new ArrayList<>();

    static {
        // The order of the adds sets the list order, and it matches ids 0 to 4, though findById
        // compares ids and does not rely on position.
        lines.add(new PaymentMethod(EFECTIVO, "Efectivo", R.drawable.cash));
        lines.add(new PaymentMethod(CHECK, "Cheque", R.drawable.check));
        lines.add(new PaymentMethod(CREDIT_CARD, "Tarjeta de Credito", R.drawable.credit));
        lines.add(new PaymentMethod(DEBIT_CARD, "Tarjeta de Debito", R.drawable.debit));
        lines.add(new PaymentMethod(4, "Transferencia", R.drawable.bank));
    }

    public static List<PaymentMethod> getPaymentMethods() {
        return lines;
    }

    /**
     * Linear search that returns the first entry whose id matches; an id outside 0 to 4, such as
     * 7, returns null, so callers must handle a missing method.
     */
    public static PaymentMethod findById(int id) {
        for (int i = 0; i < lines.size(); i++) {
            PaymentMethod line = lines.get(i);
            if (line.getId() == id) {
                return line;
            }
        }

        return null;
    }
}
