/*
 * An IdName cash register that also records whether it is open.
 */
package cl.telsarel.mobile.models;

public class CashRegister extends IdName {
    boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
