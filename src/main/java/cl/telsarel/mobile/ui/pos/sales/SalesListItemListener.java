/*
 * Callbacks through which the sales list hands row actions to its host; details passes the whole
 * invoice, while void and delete pass only its id.
 */
package cl.telsarel.mobile.ui.pos.sales;

import android.widget.ImageView;
import android.widget.ProgressBar;

import cl.telsarel.mobile.models.Invoice;

public interface SalesListItemListener {

   void onSelectDetail(Invoice invoice);

   void onVoidSale(int invoiceId);

   void onDeleteSale(int invoiceId);

   void bindProgressSelectDetail(ImageView imageSelect, ProgressBar progress);
}
