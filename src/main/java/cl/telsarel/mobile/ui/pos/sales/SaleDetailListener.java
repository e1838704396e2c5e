/*
 * Lets the sale detail view pass invoice items to its host for reversal, along with the button and
 * progress bar it changed, or signal closing.
 */
package cl.telsarel.mobile.ui.pos.sales;

import android.widget.Button;
import android.widget.ProgressBar;

import cl.telsarel.mobile.models.InvoiceItem;

import java.util.List;

public interface SaleDetailListener {
    void onReverseItems(List<InvoiceItem> items, Button btnReverse, ProgressBar progressBarBtnReverse);
    void onCloseSaleDetail();
}
