/*
 * Holds the current sale configuration: sale type, selling user, receipt and document types, a
 * recent-products list, activation status, and device options such as auth token, alias and
 * printer type. Changing the sale type, sale user or document type calls the registered
 * SaleSettingModifiedListener with this object, while the other setters store their values without
 * notifying. When no receipt type is set, getReceiptType falls back to the first entry from
 * ReceiptFactory.
 */
package cl.telsarel.mobile.models;

import cl.telsarel.mobile.listeners.SaleSettingModifiedListener;
import cl.telsarel.mobile.utilities.ReceiptFactory;

import java.util.ArrayList;
import java.util.List;

public class SaleSettings {
    /**
     * Possible values for activationStatus, set through setActivationStatus.
     */
    public static final int NOT_YET_ACTIVATED = 0;
    public static final int IN_PROCESS = 1;
    public static final int ACTIVATED = 2;

    SaleType saleType;
    User saleUser;
    private IdName receiptType;
    DocumentType documentType;
    List<Integer> recentlySelectedProducts = new ArrayList<>();
    private int activationStatus;
    private SaleSettingModifiedListener listener;
    private String authToken;
    private String alias;
    private int printerType;
    private boolean boletaRapidaExento;
    private boolean askForPayment;

    public SaleType getSaleType() {
        return saleType;
    }

    public User getSaleUser() {
        return saleUser;
    }

    public IdName getReceiptType() {
        if(receiptType == null){
            // The fallback is returned but not stored, so receiptType stays null until
            // setReceiptType is called.
            return ReceiptFactory.getReceiptTypes().get(0);
        }

        return receiptType;
    }

    public void setReceiptType(IdName receiptType) {
        this.receiptType = receiptType;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setSaleUser(User saleUser) {
        this.saleUser = saleUser;
        callOnModified();
    }

    public void setSaleType(SaleType saleType) {
        this.saleType = saleType;
        callOnModified();
    }

    public void setDocumentType(DocumentType docType) {
        this.documentType = docType;
        callOnModified();
    }

    public void setModifiedListener(SaleSettingModifiedListener listener) {
        this.listener = listener;
    }

    /**
     * Public, so callers can fire the notification after changes made through setters that do not
     * call it; it does nothing when no listener is set.
     */
    public void callOnModified() {
        if(this.listener != null) {
            this.listener.onModified(this);
        }
    }

    public List<Integer> getRecentlySelectedProducts() {
        return recentlySelectedProducts;
    }

    /**
     * Id 0 is ignored. An id already in the list stays where it is rather than moving to the
     * front. When a new id pushes the size past MAX_RECENTLY_SELECTED, the last entry is dropped:
     * with ten ids stored, adding a new one puts it first and removes the one that was last.
     */
    public void addRecentlySelected(int id){
        if(id == 0)
            return;

        boolean matched = false;

        for(Integer recentId : this.getRecentlySelectedProducts()) {
            if(recentId == id)
                matched = true;
        }

        // newest entries go to the front
        if(!matched) {
            this.getRecentlySelectedProducts().add(0, id);
        }

        final int MAX_RECENTLY_SELECTED = 10;

        if(this.getRecentlySelectedProducts().size() > MAX_RECENTLY_SELECTED){
            this.getRecentlySelectedProducts().remove(this.getRecentlySelectedProducts().size() - 1);
        }
    }

    public void setActivationStatus(int activationStatus) {
        this.activationStatus = activationStatus;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    public boolean isBoletaRapidaExento() {
        return boletaRapidaExento;
    }

    public void setBoletaRapidaExento(boolean exento) {
        this.boletaRapidaExento = exento;
    }

    public boolean isAskForPayment() {
        return askForPayment;
    }

    public void setAskForPayment(boolean askForPayment) {
        this.askForPayment = askForPayment;
    }
}
