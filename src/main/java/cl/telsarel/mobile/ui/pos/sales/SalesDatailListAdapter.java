/*
 * Shows each invoice line as a row with quantity, description, discount, amount and subtotal, and
 * lets the user tick lines and give a return reason and comment for each. The adapter keeps the
 * list it is given and writes the user's choices straight into its items. The tick box sets the
 * selected flag, the spinner sets the reason id, and the text field sets the reason name, which
 * holds the comment. setDocumentType must run before the first bind, since binding compares it.
 * getLines returns those same items, so the caller reads every choice from them.
 */
package cl.telsarel.mobile.ui.pos.sales;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.adapters.SpinnerAdapter;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.InvoiceItem;
import cl.telsarel.mobile.models.ReturnItem;
import cl.telsarel.mobile.utilities.FormatUtil;

import java.util.List;

public class SalesDatailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private SaleDetailListener listener;
    /**
     * The list passed to the constructor, not a copy; addItems and clear change it in place.
     */
    private List<InvoiceItem> lines;
    private String documentType;

    public SalesDatailListAdapter(Context context, List<InvoiceItem> lines, SaleDetailListener listener) {
        this.context = context;
        this.listener = listener;
        this.lines = lines;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void addItems(List<InvoiceItem> items){
        // Appends to the shared list and redraws every row.
        this.lines.addAll(items);
        notifyDataSetChanged();
    }



    public List<InvoiceItem> getLines() {
        return lines;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_view_sale_detail_list_item, parent, false);

        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InvoiceItem item = lines.get(position);


        final CheckBox checkBoxItem = holder.itemView.findViewById(R.id.checkBoxItem);
        // A recycled row shows this item's tick and reason inputs, not those of the item before.
        checkBoxItem.setChecked(item.isSelected());

        final LinearLayout layoutReverseItem = holder.itemView.findViewById(R.id.layoutReverseItem);
        layoutReverseItem.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        final TextView textLabelReason = holder.itemView.findViewById(R.id.textLabelReason);

        TextView textQuantity = holder.itemView.findViewById(R.id.textQuantity);
        TextView textDescription = holder.itemView.findViewById(R.id.textDescription);
        TextView textDiscount = holder.itemView.findViewById(R.id.textDiscount);
        TextView textTotalPrice = holder.itemView.findViewById(R.id.textTotalPrice);
        TextView textAmount = holder.itemView.findViewById(R.id.textAmount);

        final Spinner spinnerReturnReason = holder.itemView.findViewById(R.id.spinnerReturnReason);

        List<IdName> returnReasons = ReturnItem.getReasons();

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(holder.itemView.getContext(),
                android.R.layout.simple_spinner_item, returnReasons);

        spinnerReturnReason.setAdapter(spinnerAdapter);

        // Rows of a NotaCredito document lose the tick box, so their items cannot be selected
        // here.
        if(documentType.equals(DocumentType.NotaCredito.getIdName()))
            checkBoxItem.setVisibility(View.GONE);

        // The first bind gives the item a fresh reason with id -1 and an empty name. The spinner
        // and comment listeners below then fill it in; later binds show what was chosen.
        if (item.getReturnReason() == null) {
            IdName defaultReason = new IdName();
            defaultReason.setId(-1);
            defaultReason.setName("");
            item.setReturnReason(defaultReason);
        }
        // Selects the spinner entry whose id matches the item's reason; a fresh reason with id -1
        // leaves the selection untouched unless some reason has that id.
        for (int i = 0; i < returnReasons.size(); i++) {
            if (returnReasons.get(i).getId() == item.getReturnReason().getId())
                spinnerReturnReason.setSelection(i);
        }

        final EditText editTextReturnReasonComment = holder.itemView.findViewById(R.id.editTextReturnReasonComment);

        // The int cast drops any fractional part of the quantity, so 2.5 shows as 2.
        textQuantity.setText(String.valueOf((int) item.getQuantity()));
        textDescription.setText(item.getDescription());

        // A nonzero discount gets a leading minus, so 500 shows as minus the formatted 500; zero
        // shows unsigned.
        if(item.getDiscount() != 0)
            textDiscount.setText("-" + FormatUtil.fmtMoney(item.getDiscount()));
        else
            textDiscount.setText(FormatUtil.fmtMoney(item.getDiscount()));

        textAmount.setText(FormatUtil.fmtMoney(item.getAmount()));

        textTotalPrice.setText(FormatUtil.fmtMoney(item.getSubtotal()));

        textLabelReason.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        // Reads the box state after the click, so a tick reveals the reason inputs and marks the
        // item selected; clearing it hides them and unmarks the item, keeping any reason already
        // entered.
        checkBoxItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBoxItem.isChecked()) {
                    layoutReverseItem.setVisibility(View.VISIBLE);
                    textLabelReason.setVisibility(View.VISIBLE);
                    item.setSelected(true);
                }
                else {
                    layoutReverseItem.setVisibility(View.GONE);
                    textLabelReason.setVisibility(View.GONE);
                    item.setSelected(false);
                }
            }
        });

        spinnerReturnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the id of the chosen entry is copied into the item's own reason object; its
                // name is left for the comment text.
                IdName selectedReason = (IdName) spinnerReturnReason.getSelectedItem();

                item.getReturnReason().setId(selectedReason.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Any text change, typed or set, becomes the comment. The watcher of the item the row
        // showed before is removed first, so the text reaches only this item.
        editTextReturnReasonComment.removeTextChangedListener((TextWatcher) editTextReturnReasonComment.getTag());
        editTextReturnReasonComment.setText(item.getReturnReason().getName());
        TextWatcher commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit writes the full text as the reason's name, so the last text typed is
                // what getLines later returns.
                item.getReturnReason().setName(s.toString());
            }
        };
        editTextReturnReasonComment.addTextChangedListener(commentWatcher);
        // The tag keeps this watcher so the next bind of this row can remove it.
        editTextReturnReasonComment.setTag(commentWatcher);
    }

    @Override
    public int getItemCount() {
        return this.lines.size();
    }

    protected void clear() {
        // Removing the list's own elements from itself empties it, and because the list is the one
        // the caller passed in, the caller's list empties too.
        this.lines.removeAll(this.lines);
        this.notifyDataSetChanged();
    }
}
