package cl.telsarel.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.ProductCategory;

import java.util.List;

/**
 * One category per row. The list is the caller's own reference; a tap hands the category to the
 * listener, which decides whether to open its children or its products.
 */
public class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProductCategory> categories;
    private CategorySelectListener listener;

    public CategoryRecyclerAdapter(Context context, List<ProductCategory> categories, CategorySelectListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item_layout, parent, false);

        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ProductCategory category = categories.get(position);

        TextView nameTxt = holder.itemView.findViewById(R.id.category_name);
        TextView countTxt = holder.itemView.findViewById(R.id.category_count);
        nameTxt.setText(category.getName());
        // A chevron marks categories that open a further level instead of the products.
        countTxt.setText("(" + category.getCount() + ")" + (category.isLeaf() ? "" : "  ›"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCategorySelected(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface CategorySelectListener {
        void onCategorySelected(ProductCategory category);
    }
}
