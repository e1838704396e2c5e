/*
 * Draws product inventory as a tree: each row shows a product's name, feature, quantity and
 * picture, and holds its own nested RecyclerView bound to a new adapter of this same class over
 * the product's children. Tapping the quantity button shows or hides that nested list, so the tree
 * opens one row at a time. A product's level decides how its row looks: above zero hides the name
 * and picture and shows an indent, and above one also puts an arrow before the feature.
 */
package cl.telsarel.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.services.dtos.inventory.ProductInventory;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class InventoryRecyclerAdapter extends RecyclerView.Adapter<InventoryRecyclerAdapter.MyViewHolder> implements Filterable{

    private Context context;
    /**
     * Kept by reference; every bind and count reads it, so the caller's list is the source of the
     * rows.
     */
    private List<ProductInventory> products;

    public InventoryRecyclerAdapter(Context context, List<ProductInventory> products) {
        this.context = context;
        this.products = products;
    }

    /**
     * Inner, not static, so it can use the adapter's context when setting up the nested list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView productNameTxt;
        public TextView productColorTxt;
        public ImageView productImg;
        public Button quantityBtn;
        public RecyclerView recyclerView;
        public LinearLayout descLyt;
        public TextView indentTxt;

        public MyViewHolder(View view) {
            super(view);
            productNameTxt = view.findViewById(R.id.product_name);
            indentTxt = view.findViewById(R.id.indent);
            productColorTxt = view.findViewById(R.id.product_color);
            productImg = view.findViewById(R.id.product_image);
            quantityBtn = view.findViewById(R.id.qty_btn);
            recyclerView = view.findViewById(R.id.recycler_view);
            descLyt = view.findViewById(R.id.product_desc_layout);

            // The nested list is set up once per holder with an offset decoration, a one-column
            // grid and the default animator. Doing this at bind time would append another
            // decoration on every rebind.
            recyclerView.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.item_offset));
            recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inventory_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ProductInventory inventory = products.get(position);
        holder.productNameTxt.setText(inventory.getName());
        // Level 2 and deeper get a " ›  " prefix so nested features read as sub-entries; levels 0
        // and 1 show the feature unchanged.
        if (inventory.getLevel() > 1) {
            holder.productColorTxt.setText(" ›  " +  inventory.getFeature());
        }
        else {
            holder.productColorTxt.setText(inventory.getFeature());
        }

        // A new child adapter is made on every bind, so the nested list always shows the bound
        // product's children, and each level recurses the same way down the tree.
        InventoryRecyclerAdapter adapter = new InventoryRecyclerAdapter(context, inventory.getChildren());
        holder.recyclerView.setAdapter(adapter);

        // Grouped digits with at most two decimals: in a locale using commas for grouping, 1234.5
        // shows as 1,234.5 and 3.0 as 3.
        DecimalFormat formatter = new DecimalFormat("#,###,###,##0.##"); //limit to 2 decimal places
        holder.quantityBtn.setText(formatter.format(inventory.getQuantity()));

        holder.quantityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Pressed btn",2000);
                // The toggle reads the nested list's current visibility, so the expanded state
                // lives in the view, not in the product.
                if (holder.recyclerView.getVisibility() == View.VISIBLE) {
                    holder.recyclerView.setVisibility(View.GONE);
                }
                else {
                    holder.recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Rows for deeper levels drop the name and picture and show the indent view instead.
        if (inventory.getLevel() > 0) {
            holder.productNameTxt.setVisibility(View.GONE);
            holder.productImg.setVisibility(View.GONE);
            holder.indentTxt.setVisibility(View.VISIBLE);
        }
        // A picture loads only for a product that has an image path and is not a child. The URL is
        // the domain base URL plus that path, shown center-cropped at 100 by 100. Otherwise the
        // view is made invisible, which still keeps its space in the layout.
        if (inventory.getImage() != null && !inventory.isChild()) {
            Picasso.with(context)
                    .load(TelsarelApp.getInstance().getDomain().getBaseUrl() + inventory.getImage())
                    .placeholder(R.drawable.ic_loading)
                    .resize(100, 100)
                    .centerCrop()
                    .into(holder.productImg);
        }
        else {
            holder.productImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

}
