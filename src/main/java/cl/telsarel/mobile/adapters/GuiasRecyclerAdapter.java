/*
 * Shows each guia as a row with its folio, origin and destination, total and status, and opens a
 * popup menu for that row. The menu's detail, print, delete and count actions go to an
 * IGuiasListener, while sending by email is handled here through the documents service. The
 * adapter draws from its own list, which is the same list getItems returns, so rows come from
 * callers adding to that list and then notifying the adapter. Binding reads the item at the
 * position, fills the row's views and wires the expand button to onMoreButtonClick, which builds
 * the menu for that guia.
 */
package cl.telsarel.mobile.adapters;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.SaleItem;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.guias.ListGuiasRs;
import cl.telsarel.mobile.utilities.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class GuiasRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list read by getItemCount and onBindViewHolder. It is created in the constructor and
     * never reassigned, so a reference taken from getItems stays valid for the adapter's whole
     * life.
     */
    private List<ListGuiasRs.Guia> lines;
    private IGuiasListener listener;

    /**
     * Rows start empty whatever list is passed here; guias reach the adapter only by being added
     * to the list from getItems.
     */
    public GuiasRecyclerAdapter(Context context, List<SaleItem> lines, IGuiasListener listener) {
        this.context = context;
        this.listener = listener;
        this.lines = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sales_list_item, parent, false);

        // The anonymous holder keeps no view references, so onBindViewHolder looks up every child
        // view by id on each bind.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The position must be within lines; getItemCount reports its size, which keeps
        // RecyclerView's positions in range.
        final ListGuiasRs.Guia item = lines.get(position);
        final TextView tvDocType = holder.itemView.findViewById(R.id.documentType);

        final TextView tvDate =
                holder.itemView.findViewById(R.id.textDate);
        TextView tvTotal =
                holder.itemView.findViewById(R.id.textTotal);
        TextView tvNumber =
                holder.itemView.findViewById(R.id.textNumber);

        TextView state =
                holder.itemView.findViewById(R.id.state);

        // The folio gets an "N° " prefix and origin and destination are joined by an arrow, so a
        // guia from A to B reads "A → B".
        tvNumber.setText("N° " + item.folio);
        tvDate.setText(item.origin + " → " + item.destination);
        tvTotal.setText(FormatUtil.fmtMoney(item.total));
        state.setText(item.status);

        // Every row gets the letter G and only the background tint varies: red_800 while
        // isProcessFinished is false, flat_green once it is true. Both branches set the filter, so
        // a recycled row never keeps the previous guia's tint.
        tvDocType.setText("G");
        if (!item.isProcessFinished) {
            tvDocType.getBackground().setColorFilter(context.getResources().getColor(R.color.red_800), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            tvDocType.getBackground().setColorFilter(context.getResources().getColor(R.color.flat_green), PorterDuff.Mode.SRC_ATOP);
        }

        // The handler captures the guia bound here, so the menu acts on that guia; rebinding the
        // row replaces the listener with one for the new item.
        holder.itemView.findViewById(R.id.bt_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreButtonClick(view, item);
            }
        });
    }

    /**
     * Handling dropdown menu click
     */
    private void onMoreButtonClick(final View view, final ListGuiasRs.Guia invoice) {
        //creating a popup menu
        PopupMenu popup = new PopupMenu(context, view);
        // Each handled choice passes the guia to one listener method. The handler returns true for
        // every menu item, marking the click as consumed.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_details) {
                    listener.onSelectDetail(invoice);
                }
                else if (item.getItemId() == R.id.action_print) {
                    listener.onPrint(invoice);
                }
                else if (item.getItemId() == R.id.action_void) {
                }
                else if (item.getItemId() == R.id.action_delete) {
                    listener.onDelete(invoice);
                }
                else if (item.getItemId() == R.id.action_count) {
                    listener.onCount(invoice);
                }
                else if (item.getItemId() == R.id.action_email) {
                    // Email is handled locally: an alert with a single-line text field asks for
                    // the recipient address and sends only when the positive button is pressed.
                    AlertDialog.Builder altdial = new AlertDialog.Builder(context);
                    altdial.setTitle("Enviar por correo");
                    final LinearLayout layout = new LinearLayout(context);
                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    altdial.setView(input);
                    altdial.setMessage("Ingrese el correo electrónico del destinatario:");
                    altdial.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // An indeterminate progress dialog stays up while the request runs;
                            // both callbacks below dismiss it before anything else.
                            final ProgressDialog dialog = ProgressDialog.show(context, "", "Enviando. Por favor espere...", true);
                            dialog.show();
                            // The service receives the guia id and the address exactly as typed;
                            // the outcome arrives through a BaseCallback built with this context.
                            TelsarelApp.getInstance().getDocumentsService().emailDocument(invoice.id, input.getText().toString(), new BaseCallback<Object>(context) {
                                @Override
                                public void onSuccess(Object response) {
                                    // On success the progress dialog closes and a separate
                                    // confirmation alert appears with a single accept button.
                                    dialog.dismiss();
                                    AlertDialog.Builder altdial = new AlertDialog.Builder(context);
                                    altdial.setTitle("Exito");
                                    altdial.setMessage("Se envió el correo de forma exitosa.");
                                    altdial.setPositiveButton("Aceptar", null);
                                    altdial.show();
                                }

                                @Override
                                public void onFailure(String message, Throwable t) {
                                    // Dismissing first is needed because nothing else closes the
                                    // progress dialog; the base class then handles reporting the
                                    // failure.
                                    dialog.dismiss();
                                    super.onFailure(message, t);
                                }
                            });
                        }
                    });
                    altdial.setNegativeButton("Cancelar", null);
                    altdial.show();
                }

                return true;
            }
        });

        //inflating menu from xml resource
        popup.inflate(R.menu.menu_sales_actions);
        // The menu keeps void or delete depending on the license id: with id 10 the void entry is
        // removed, with any other id the delete entry is removed, so at most one of the two is
        // offered.
        if (TelsarelApp.getInstance().getDomain().getLicense().getId() == 10) {
            popup.getMenu().removeItem(R.id.action_void);
        }
        else {
            popup.getMenu().removeItem(R.id.action_delete);
        }

        //displaying the popup
        popup.show();
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * Returns the live backing list, not a copy, so callers that change it must notify the adapter
     * themselves.
     */
    public List<ListGuiasRs.Guia> getItems() {
        return lines;
    }

    /**
     * Callbacks for the menu actions other than email; each receives the guia whose row opened the
     * menu.
     */
    public interface IGuiasListener {
        void onSelectDetail(ListGuiasRs.Guia invoice);
        void onPrint(ListGuiasRs.Guia invoice);
        void onDelete(ListGuiasRs.Guia invoice);
        void onCount(ListGuiasRs.Guia invoice);
    }

}
