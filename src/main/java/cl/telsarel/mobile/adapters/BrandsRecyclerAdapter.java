/*
 * Shows brands as cards with their name and product count, and reports a tapped card to the
 * listener. Two lists are kept: brands, the full source, and filtered, the list positions and
 * counts refer to. Both start as the same reference. Each filter pass builds a new list from
 * brands and swaps it into filtered, so picking another letter always starts again from the full
 * set.
 */
package cl.telsarel.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.Brand;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand grid. The caller's list is the source and is shown whole until a letter filter is applied:
 * "A".."Z" keep the brands starting with that letter, "#" those starting with anything else.
 */
public class BrandsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Source list, read in full by every filter pass and never changed here.
     */
    private List<Brand> brands;
    /**
     * The shown list; it is the same object as brands until the first filter result is published.
     */
    private List<Brand> filtered;
    private ModelAdapterListener listener;

    public BrandsRecyclerAdapter(Context context, List<Brand> brands, ModelAdapterListener listener) {
        this.brands = brands;
        this.filtered = brands;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brand_item_layout, parent, false);

        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Brand brand = filtered.get(position);

        TextView nameTxt = holder.itemView.findViewById(R.id.brand_name);
        TextView countTxt = holder.itemView.findViewById(R.id.brand_count);
        nameTxt.setText(brand.getName());
        // A count of 12 shows as "12 productos".
        countTxt.setText(brand.getCount() + " productos");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBrandSelected(brand);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Names are upper-cased before comparing, so the letter has to be upper-case: "B"
                // matches "bosch", but "b" matches nothing.
                String letter = constraint.toString();
                List<Brand> result = new ArrayList<>();
                for (Brand brand : brands) {
                    String name = brand.getName().toUpperCase();
                    if (letter.equals("#")) {
                        // Keeps empty names and names whose first character lies outside A to Z,
                        // such as "3M" or "Ñandú", because Ñ sorts above Z.
                        if (name.isEmpty() || name.charAt(0) < 'A' || name.charAt(0) > 'Z') {
                            result.add(brand);
                        }
                    }
                    else if (name.startsWith(letter)) {
                        result.add(brand);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread; replacing the list and redrawing
                // everything keeps positions in step with the new size.
                filtered = (List<Brand>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Called with the brand whose card was tapped.
     */
    public interface ModelAdapterListener {
        /**
         * Receives the Brand bound to the tapped row when that row was bound.
         */
        void onBrandSelected(Brand brand);
    }
}
