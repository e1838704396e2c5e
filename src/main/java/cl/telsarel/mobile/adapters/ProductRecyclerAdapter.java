/*
 * Shows products as grid cards with name, brand, formatted price and image, and routes two
 * gestures on each card. A tap calls the listener with the product and action index 0. A long
 * press starts InventoryActivity with the product's id as the "productId" extra. Rows read
 * products by position, so new pages appended to the caller's list only need a notify on this
 * adapter.
 */
package cl.telsarel.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.InventoryActivity;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.Product;
import cl.telsarel.mobile.utilities.FormatUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Product grid cards. The list is the caller's own reference, which pages append to. Tapping a
 * card reports action index 0, "add to the sale"; a long press opens the product's stock.
 */
public class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both for Picasso image loads and to start InventoryActivity on a long press.
     */
    private Context context;
    /**
     * Shared with the caller, which appends pages of results; getItemCount reads its current size.
     */
    private List<Product> products;
    private ProductSelectListener listener;

    public ProductRecyclerAdapter(Context context, List<Product> products, ProductSelectListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item_layout, parent, false);

        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Product product = products.get(position);

        TextView nameTxt = holder.itemView.findViewById(R.id.product_name);
        TextView brandTxt = holder.itemView.findViewById(R.id.product_brand);
        TextView priceTxt = holder.itemView.findViewById(R.id.product_price);
        ImageView image = holder.itemView.findViewById(R.id.product_image);

        nameTxt.setText(product.getProductName());
        brandTxt.setText(product.getBrandName());
        priceTxt.setText(FormatUtil.fmtMoney(product.getPrice()));

        // The URL is the domain base URL followed by the product's image path, cropped to 100×100.
        Picasso.with(context)
                .load(TelsarelApp.getInstance().getDomain().getBaseUrl() + product.getImage())
                .placeholder(R.drawable.ic_loading)
                .resize(100, 100)
                .centerCrop()
                .into(image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the product bound to this row, so a recycled row reports whichever
                // product it was last bound to.
                listener.onProductSelected(product, 0);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The product id reaches InventoryActivity through the "productId" extra.
                Intent intent = new Intent(context, InventoryActivity.class);
                intent.putExtra("productId", product.getId());
                context.startActivity(intent);
                // Returning true consumes the long press, so the tap listener does not also fire
                // for the same gesture.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * index is the action picked on the card; 0 means add the product to the sale.
     */
    public interface ProductSelectListener {
        /**
         * index selects the action; this adapter only ever passes 0.
         */
        void onProductSelected(Product product, int index);
    }
}
