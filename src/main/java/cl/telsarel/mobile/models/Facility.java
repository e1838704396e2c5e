/*
 * A site with a numeric type and its list of cash registers, displayed by its name.
 */
package cl.telsarel.mobile.models;

import java.util.List;

public class Facility extends IdName {
    /**
     * Store has no initializer, so it holds 0, while Warehouse is 2.
     */
    public static int Store;
    public static int Warehouse = 2;
    int type;

    List<CashRegister> cashRegisters;

    public int getType() {
        return type;
    }

    public List<CashRegister> getCashRegisters() {
        return cashRegisters;
    }

    @Override
    public String toString() {
        return getName();
    }
}
