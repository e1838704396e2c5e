package cl.telsarel.mobile.models;

/**
 * A client account; type 0 is the points account, authorizedAmount the credit limit.
 */
public class Account {
    int type;
    double balance;
    double authorizedAmount;

    public int getType() {
        return type;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getAuthorizedAmount() {
        return authorizedAmount;
    }
}
