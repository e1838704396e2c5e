/*
 * Operations on the sale being built at the point of sale: items, payments, client, user, sale and
 * document types, totals, returns and completing the sale. Fragments reach it through
 * MainActivity.getPos, e.g. adding a check payment and then calling doSale.
 */
package cl.telsarel.mobile.ui.pos;

import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Party;
import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.models.ProductItem;
import cl.telsarel.mobile.models.ReturnItem;
import cl.telsarel.mobile.models.Sale;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.models.User;

import java.util.List;

public interface IPos {
    void returnItems(int invoiceId, List<ReturnItem> items);

    Sale getSale();

    double getTotal();

    void addProductItem(ProductItem productItem);

    void doSale();

    IdName  getSaleType();

    void setSaleType(SaleType saleType);

    void setSaleUser(User user);

    void setDocumentType(DocumentType docType);

    void setClient(Party newParty);

    void addPayment(Payment payment);

    void setPayments(List<Payment> payments);
}
