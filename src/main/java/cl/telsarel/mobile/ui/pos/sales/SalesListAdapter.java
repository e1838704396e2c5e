/*
 * Lists invoices in a RecyclerView. Rows with id 0 show only a total line, and the others show as
 * invoice cards with a coloured type badge and an expand button. The button opens a popup menu
 * whose choices go to the SalesListItemListener (details, void, delete), to the SalesViewModel
 * (print) or to the documents service (email, after asking for an address). The adapter keeps the
 * caller's list object itself, so addItems, addItem and clear change that same list and then
 * redraw every row. setSalesViewModel has to be called before the Print option is used.
 */
package cl.telsarel.mobile.ui.pos.sales;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.Invoice;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.utilities.FormatUtil;
import cl.telsarel.mobile.utilities.Utils;

import java.util.List;

public class SalesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the list passed to the constructor, held by reference; getInvoices hands the same
     * object back, so changes a caller makes through it show on the next redraw.
     */
    private List<Invoice> lines;
    private Context context;

    private SalesListItemListener listener;

    private SalesViewModel salesViewModel;

    public SalesListAdapter(Context context, List<Invoice> lines, SalesListItemListener listener) {
        this.context = context;
        this.listener = listener;
        this.lines = lines;
    }

    /**
     * The view model stays null until this is called, and only the Print menu action reads it.
     */
    public void setSalesViewModel(SalesViewModel salesViewModel) {
        this.salesViewModel = salesViewModel;
    }


    /**
     * notifyDataSetChanged rebinds every row, not just the appended range.
     */
    public void addItems(List<Invoice> invoices) {
        this.lines.addAll(invoices);
        notifyDataSetChanged();
    }

    public void addItem(Invoice invoice) {
        this.lines.add(invoice);
        notifyDataSetChanged();
    }

    public List<Invoice> getInvoices() {
        return lines;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_list_item, parent, false);
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract; row
        // views are looked up with findViewById on each bind instead of being cached in the
        // holder.
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
        };
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final Invoice invoice = lines.get(position);

        LinearLayout invoiceLayer = holder.itemView.findViewById(R.id.layerInvoice);
        LinearLayout totalAmountLayer = holder.itemView.findViewById(R.id.layerTotalAmount);

        // Holders are recycled, so both layers are reset on every bind. Without hiding the total
        // layer first, a holder last used for a total row would still show it on an invoice row.
        totalAmountLayer.setVisibility(View.GONE);

        // An id of 0 marks a summary row, where only the total is shown, formatted as money.
        if (invoice.getId() == 0) {
            invoiceLayer.setVisibility(View.GONE);
            totalAmountLayer.setVisibility(View.VISIBLE);
            TextView txtNumber = holder.itemView.findViewById(R.id.textTotalInvoice);
            txtNumber.setText(FormatUtil.fmtMoney(invoice.getTotal()));
        } else {
            invoiceLayer.setVisibility(View.VISIBLE);
            ImageButton btExpand = holder.itemView.findViewById(R.id.bt_expand);
            final TextView txtDocumentType = holder.itemView.findViewById(R.id.documentType);
            final TextView txtDate = holder.itemView.findViewById(R.id.textDate);
            final TextView textTotal = holder.itemView.findViewById(R.id.textTotal);
            final TextView txtNumber = holder.itemView.findViewById(R.id.textNumber);

            textTotal.setText(FormatUtil.fmtMoney(invoice.getTotal()));
            txtNumber.setText("N° " + invoice.getNumber());
            // The registered date is parsed with the DATE_YYYY_MM_DD_mm_ss pattern and reprinted
            // with DATE_DD_MM, then followed by a bullet and the facility.
            txtDate.setText(Utils.formatDate(invoice.getRegisteredDate(), Utils.DATE_YYYY_MM_DD_mm_ss, Utils.DATE_DD_MM) + " • " + invoice.getFacility());
            txtDocumentType.setText(FormatUtil.documentAbbr(invoice.getType()));

            // The badge colour is picked by exact type string. Any type other than the four named
            // ones, null included, falls to the light blue branch.
            if ("BOLETA".equals(invoice.getType())) {
                txtDocumentType.getBackground().setColorFilter(context.getResources().getColor(R.color.flat_green), PorterDuff.Mode.SRC_ATOP);
            } else if ("PROFORMA".equals(invoice.getType())) {
                txtDocumentType.getBackground().setColorFilter(context.getResources().getColor(R.color.yellow_600), PorterDuff.Mode.SRC_ATOP);
            } else if ("FACTURA".equals(invoice.getType())) {
                txtDocumentType.getBackground().setColorFilter(context.getResources().getColor(R.color.red_600), PorterDuff.Mode.SRC_ATOP);
            } else if ("NOTA_CREDITO".equals(invoice.getType())) {
                txtDocumentType.getBackground().setColorFilter(context.getResources().getColor(R.color.deep_purple_900), PorterDuff.Mode.SRC_ATOP);
            } else {
                txtDocumentType.getBackground().setColorFilter(context.getResources().getColor(R.color.light_blue_900), PorterDuff.Mode.SRC_ATOP);
            }

            // Because invoice is final, the handler keeps the invoice of this bind, and a later
            // rebind replaces the listener.
            btExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreButtonClick(v, invoice);
                }
            });
        }
    }


    /**
     * A fresh popup is built on each tap. Every branch of the handler returns true, so the click
     * counts as handled whatever item was chosen.
     */
    private void onMoreButtonClick(View v, final Invoice invoice) {
        PopupMenu popupMenu = new PopupMenu(context, v);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_details) {
                    listener.onSelectDetail(invoice);
                    return true;
                } else if (item.getItemId() == R.id.action_print) {
                    // The invoice is fetched again by id and the reply goes to
                    // posCallBackFindInvoiceToPrint; this needs setSalesViewModel to have been
                    // called first.
                    salesViewModel.findInvoiceToPrint(invoice.getId());
                    return true;
                } else if (item.getItemId() == R.id.action_void) {
                    listener.onVoidSale(invoice.getId());
                    return true;
                } else if (item.getItemId() == R.id.action_delete) {
                    listener.onDeleteSale(invoice.getId());
                    return true;
                } else if (item.getItemId() == R.id.action_email) {
                    // The address is typed into a plain text field and passed as typed to
                    // emailDocument, together with the invoice id.
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Enviar por correo");
                    LinearLayout layout = new LinearLayout(context);
                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    alert.setView(input);
                    alert.setMessage("Ingrese el correo electrónico del destinatario:");
                    alert.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // ProgressDialog.show already displays the dialog; both callback
                            // outcomes dismiss it before anything else is shown.
                            final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Enviando. Por favor espere...", true);
                            progressDialog.show();
                            TelsarelApp.getInstance().getDocumentsService().emailDocument(invoice.getId(), input.getText().toString(),
                                    new BaseCallback<Object>(context) {
                                        @Override
                                        public void onSuccess(Object things) {
                                            progressDialog.dismiss();
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle("Exito");
                                            builder.setMessage("Se envió el correo de forma exitosa.");
                                            builder.setPositiveButton("Aceptar", null);
                                            builder.show();
                                        }

                                        @Override
                                        public void onFailure(String errorMessage, Throwable throwable) {
                                            progressDialog.dismiss();
                                            // Once the progress dialog is closed, failure
                                            // reporting is left to BaseCallback.
                                            super.onFailure(errorMessage, throwable);
                                        }
                                    });
                        }
                    });
                    alert.setNegativeButton("Cancelar", null);
                    alert.show();
                    return true;
                }
                return true;
            }
        });

        popupMenu.inflate(R.menu.menu_sales_actions);
        //Add remove menu option
        if (TelsarelApp.getInstance().getDomain().getLicense().getId() == 10) {
            popupMenu.getMenu().removeItem(R.id.action_void);
        } else {
            popupMenu.getMenu().removeItem(R.id.action_delete);
        }
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * Empties the shared list in place, so a caller holding it from getInvoices also sees it
     * empty.
     */
    protected void clear() {
        this.lines.removeAll(this.lines);
        this.notifyDataSetChanged();
    }
}
