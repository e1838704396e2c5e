/*
 * Binds each inventory-count line to a row showing the product name, first barcode, expected
 * quantity and the amount counted so far, with the product image loaded by Picasso. Rows have no
 * click handling. The adapter only reads items, so the caller updates the GuiaItem objects in the
 * shared list and then notifies the adapter to show new counts.
 */
package cl.telsarel.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.GuiaItem;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lines of an inventory count: product, barcode, expected quantity and the amount counted so far.
 * The list is the caller's own reference; scans change it in place and then redraw.
 */
public class CountRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to start Picasso requests for the row images.
     */
    private Context context;
    private List<GuiaItem> items;

    public CountRecyclerAdapter(Context context, List<GuiaItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.count_item_layout, parent, false);

        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GuiaItem item = items.get(position);

        TextView nameTxt = holder.itemView.findViewById(R.id.product_name);
        TextView barcodeTxt = holder.itemView.findViewById(R.id.count_barcode);
        TextView quantityTxt = holder.itemView.findViewById(R.id.count_quantity);
        TextView countedTxt = holder.itemView.findViewById(R.id.count_counted);
        ImageView image = holder.itemView.findViewById(R.id.product_image);

        // Quantities may be fractional: at most two decimals, e.g. 5.0 shows as "5".
        DecimalFormat formatter = new DecimalFormat("#,###,###,##0.##");
        nameTxt.setText(item.name);
        barcodeTxt.setText(item.barCode1);
        // With grouping, an expected 1234.5 shows as "Esperado: 1,234.5"; the separators follow
        // the default locale's symbols.
        quantityTxt.setText("Esperado: " + formatter.format(item.quantity));
        // counted uses the same format, so 3.25 shows as "3.25" and 3.0 as "3".
        countedTxt.setText(formatter.format(item.counted));

        // The image URL is the domain base URL followed by item.image. The image is resized and
        // centre-cropped to 100×100, with a loading placeholder. When a recycled row's ImageView
        // gets a new request, Picasso replaces the earlier one.
        Picasso.with(context)
                .load(TelsarelApp.getInstance().getDomain().getBaseUrl() + item.image)
                .placeholder(R.drawable.ic_loading)
                .resize(100, 100)
                .centerCrop()
                .into(image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
