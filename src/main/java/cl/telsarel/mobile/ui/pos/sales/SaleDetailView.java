/*
 * Inflates the sale detail layout, fills it from one invoice and lets the user send items back for
 * reversal. The constructor looks up the widgets and wires the reverse button. setListener and
 * setInvoice must follow, setListener first so the adapter built inside setInvoice receives the
 * listener. setInvoice writes the header and totals, builds the line adapter over the invoice's
 * items, and hides parts of the layout by document type. Pressing reverse hides the button, shows
 * the progress bar and passes the adapter's lines, with both widgets, to the listener.
 */
package cl.telsarel.mobile.ui.pos.sales;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.response.FindInvoiceResponse;
import cl.telsarel.mobile.utilities.FormatUtil;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

public class SaleDetailView {
    View rootView;

    SaleDetailListener listener;
    FindInvoiceResponse invoice;
    /**
     * Created by setInvoice and null until then, so the reverse click relies on setInvoice having
     * run.
     */
    SalesDatailListAdapter adapter;

    TextView textType,
            textDocumentNumber,
            textDocumentDate,
            textCustomerName,
            textSellerName,
            textBranchName,
            textTotalInvoice,
            textTotaNetInvoice,
            textIvaInvoice,
            textSubTotalInvoice;

    Button btnReverse;
    RecyclerView recyclerViewListDetailItems;

    LinearLayout layoutNetInvoice, layoutIvaInvoice, layoutTotalInvoice, layoutSubTotalInvoice;

    ProgressBar progressBarBtnReverse;

    SaleDetailView(LayoutInflater inflater, ViewGroup container){
        rootView = inflater.inflate(R.layout.pos_sale_detail_view, container, false);

        textDocumentNumber = rootView.findViewById(R.id.textDocumentNumber);
        textDocumentDate = rootView.findViewById(R.id.textDocumentDate);
        textCustomerName = rootView.findViewById(R.id.textCustomerName);
        textSellerName = rootView.findViewById(R.id.textSellerName);
        textBranchName = rootView.findViewById(R.id.textBranchName);
        textSubTotalInvoice = rootView.findViewById(R.id.textSubTotalInvoice);
        textTotaNetInvoice = rootView.findViewById(R.id.textTotalNetInvoice);
        textIvaInvoice = rootView.findViewById(R.id.textIvaInvoice);
        textTotalInvoice = rootView.findViewById(R.id.textTotalInvoice);

        textType = rootView.findViewById(R.id.textType);

        recyclerViewListDetailItems = rootView.findViewById(R.id.recyclerViewListDetailItems);

        btnReverse = rootView.findViewById(R.id.btnReverse);

        layoutNetInvoice = rootView.findViewById(R.id.layoutNetInvoice);
        layoutIvaInvoice = rootView.findViewById(R.id.layoutIvaInvoice);
        layoutTotalInvoice = rootView.findViewById(R.id.layoutTotalInvoice);
        layoutSubTotalInvoice = rootView.findViewById(R.id.layoutSubTotalInvoice);

        progressBarBtnReverse = rootView.findViewById(R.id.progressBarBtnReverse);

        setUpListener();
    }

    public void setUpListener(){
        btnReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is swapped for the progress bar before the call, and both are passed
                // on, so the listener decides when to show the button again.
                btnReverse.setVisibility(View.GONE);
                progressBarBtnReverse.setVisibility(View.VISIBLE);
                // All lines go out, not only ticked ones; each item carries its own selected flag
                // and return reason set by the adapter.
                listener.onReverseItems(adapter.getLines(), btnReverse, progressBarBtnReverse);
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public void setListener(SaleDetailListener listener) {
        this.listener = listener;
    }

    public void setInvoice(FindInvoiceResponse invoice) {
        this.invoice = invoice;

        textType.setText(invoice.getType());
        textDocumentNumber.setText("#" + invoice.getNumber());
        textDocumentDate.setText(invoice.getDate());
        textCustomerName.setText(invoice.getReceivedBy().getName());
        textSellerName.setText(invoice.getUser().getUsername());
        textBranchName.setText(invoice.getFacility().getName());

        textTotaNetInvoice.setText(FormatUtil.fmtMoney(invoice.getNetTotal()));
        textIvaInvoice.setText(FormatUtil.fmtMoney(invoice.getIva()));
        textTotalInvoice.setText(FormatUtil.fmtMoney(invoice.getTotal()));

        // Boleta documents build the subtotal from gross amounts, other types from net amounts; a
        // total of 9000 with a discount of 1000 shows 10000.
        if(invoice.getType().equals(DocumentType.Boleta.getIdName()))
            textSubTotalInvoice.setText(FormatUtil.fmtMoney(invoice.getTotal() + invoice.getDiscount()));
        else
            textSubTotalInvoice.setText(FormatUtil.fmtMoney(invoice.getNetTotal() + invoice.getNetDiscount()));

        // The adapter gets the listener held at this moment, so a later setListener does not reach
        // it.
        adapter = new SalesDatailListAdapter(rootView.getContext(), invoice.getItems(), listener);
        // The type must be set before the adapter is attached, because binding a row compares it.
        adapter.setDocumentType(invoice.getType());

        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 1);
        ItemOffsetDecoration decoration = new ItemOffsetDecoration(rootView.getContext(), R.dimen.item_offset_zero);

        recyclerViewListDetailItems.addItemDecoration(decoration);

        recyclerViewListDetailItems.setLayoutManager(layoutManager);
        recyclerViewListDetailItems.setItemAnimator(new DefaultItemAnimator());
        recyclerViewListDetailItems.setAdapter(adapter);

        // NotaCredito documents hide the reverse button.
        if(invoice.getType().equals(DocumentType.NotaCredito.getIdName()))
            btnReverse.setVisibility(View.GONE);

        // Boleta shows only the subtotal and total rows; every other type shows net, IVA and total
        // and hides the subtotal.
        if(invoice.getType().equals(DocumentType.Boleta.getIdName())){
            layoutNetInvoice.setVisibility(View.GONE);
            layoutIvaInvoice.setVisibility(View.GONE);
        } else {
            layoutSubTotalInvoice.setVisibility(View.GONE);
        }
    }
}
