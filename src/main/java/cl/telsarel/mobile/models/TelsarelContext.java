/*
 * Session state for the signed-in app: the current domain, facility, cash register and user, two
 * separate tokens, flags for credit validation and invoicing, and the posMode value. Domain,
 * facility, cash register, auth token and user have setters; validateCredit, canInvoice, token and
 * posMode have only getters here.
 */
package cl.telsarel.mobile.models;

public class TelsarelContext {
    Domain domain;
    Facility facility;
    CashRegister cashRegister;
    /**
     * authToken and token are separate fields, so setAuthToken does not change what getToken
     * returns.
     */
    private String authToken;
    private User user;
    private boolean validateCredit;
    private boolean canInvoice;
    private String token;
    /**
     * posMode has no setter, so it keeps 0, and validateCredit and canInvoice keep false, unless
     * code outside these accessors assigns them.
     */
    private int posMode;

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public Facility getFacility() {
        return facility;
    }

    public CashRegister getCashRegister() {
        return cashRegister;
    }

    public void setCashRegister(CashRegister cashRegister) {
        this.cashRegister = cashRegister;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public boolean isValidateCredit() {
        return validateCredit;
    }

    public boolean isCanInvoice() {
        return canInvoice;
    }

    public String getToken() {
        return token;
    }

    public int getPosMode() {
        return posMode;
    }
}
