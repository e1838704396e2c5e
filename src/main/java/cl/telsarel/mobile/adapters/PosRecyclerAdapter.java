/*
 * Renders the lines of a point-of-sale ticket and lets the user change them in place. The quantity
 * button opens a settings panel with add, subtract and discount controls that change the SaleItem
 * directly. The list passed in is kept by reference, so these edits and removals show up in the
 * caller's list, and every change redraws all rows through notifyDataSetChanged. How a row looks
 * depends on the line type. Products show name, features, prices and a remote picture, while
 * other, comment, points, coupon and remaining lines each show a fixed icon and some of the price
 * views.
 */
package cl.telsarel.mobile.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.Discount;
import cl.telsarel.mobile.models.SaleItem;
import cl.telsarel.mobile.ui.pos.DiscountDialog;
import cl.telsarel.mobile.utilities.FormatUtil;
import cl.telsarel.mobile.utilities.IModelAdapterListener;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PosRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private IModelAdapterListener listener;
    /**
     * Shared with the caller; the subtract handler removes entries from it directly.
     */
    private List<SaleItem> lines;

    public PosRecyclerAdapter(Context context, List<SaleItem> lines, IModelAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.lines = lines;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pos_line_layout, parent, false);

        // The anonymous holder stores nothing, so each bind looks up the row's views by id.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SaleItem item = lines.get(position);

        final TextView categoryNameTxt =
                holder.itemView.findViewById(R.id.category_name);
        final TextView unitPriceTxt =
                holder.itemView.findViewById(R.id.product_unit_price);
        final TextView beforePriceTxt =
                holder.itemView.findViewById(R.id.product_before_price);
        final TextView newPriceTxt =
                holder.itemView.findViewById(R.id.product_new_price);
        final TextView normalPriceTxt =
                holder.itemView.findViewById(R.id.product_normal_price);

        final TextView featuresTxt =
                holder.itemView.findViewById(R.id.pos_line_features);
        final ImageView categoryImg =
                holder.itemView.findViewById(R.id.category_image);

        final Button qtyBtn =
                holder.itemView.findViewById(R.id.qty_btn);
        // The quantity is cast to int for display, so any fractional part is dropped: 2.5 shows as
        // 2.
        qtyBtn.setText(((int) item.getQuantity()) + "");

        final Button discountBtn =
                holder.itemView.findViewById(R.id.line_discount);

        final Button addBtn =
                holder.itemView.findViewById(R.id.line_action_add);
        final Button subtractBtn =
                holder.itemView.findViewById(R.id.line_action_subtract);

        // The discount is read whenever the dialog closes, by any means, and stored on the line
        // before all rows are redrawn with the new prices.
        discountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DiscountDialog dialog = new DiscountDialog(context);
                dialog.show();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Discount discount = dialog.getDiscount();
                        item.setDiscount(discount);
                        notifyDataSetChanged();
                    }
                });
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes the SaleItem itself; notifyDataSetChanged then rebinds every row, so
                // subtotals and prices update.
                item.setQuantity(item.getQuantity() + 1);

                notifyDataSetChanged();
            }
        });

        subtractBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quantity never goes below zero here, and reaching zero removes the line, so
                // decrementing from 1 deletes the row. The index used is the position captured
                // when this row was bound.
                if (item.getQuantity() > 0) {
                    item.setQuantity(item.getQuantity() - 1);
                }
                if (item.getQuantity() == 0) {
                    lines.remove(position);
                }
                notifyDataSetChanged();
            }
        });

        final RelativeLayout settingLayout =
                holder.itemView.findViewById(R.id.line_settings);
        // The editing flag is stored on the SaleItem, so a rebound row reopens its settings panel
        // if it was open before.
        settingLayout.setVisibility(item.isEditing() ? View.VISIBLE : View.GONE);

        qtyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling flips the flag and shows or hides only this row's panel directly,
                // without a rebind.
                item.setEditing(!item.isEditing());
                int newVisibility = item.isEditing() ? View.VISIBLE : View.GONE;
                settingLayout.setVisibility(newVisibility);
            }
        });

        // Each type decides which name, image and price views are visible. Holders are recycled
        // across types, so the features and unit price start visible again here and a branch must
        // hide any view it does not use.
        featuresTxt.setVisibility(View.VISIBLE);
        unitPriceTxt.setVisibility(View.VISIBLE);
        // A product picture still loading for the line the row showed before must not land here.
        Picasso.with(context).cancelRequest(categoryImg);
        // getType must not be null, since each branch calls equals on it. Types are tested in
        // order, and any type not matched falls through to the last branch.
        if (item.getType().equals(SaleItem.PRODUCT)) {
            categoryNameTxt.setText(item.getProductItem().getFullName());
            featuresTxt.setText(item.getProductItem().getFeaturesDesc());

            beforePriceTxt.setVisibility(View.GONE);
            newPriceTxt.setVisibility(View.GONE);
            normalPriceTxt.setVisibility(View.VISIBLE);

            // With no discount the subtotal sits in the normal price view, followed by the unit
            // price with a "/u" suffix, reading "subtotal • price/u".
            normalPriceTxt.setText(FormatUtil.fmtMoney(item.getSubtotal()) + " • ");
            unitPriceTxt.setText(FormatUtil.fmtMoney(item.getPrice()) + "/u ");
            qtyBtn.setVisibility(View.VISIBLE);

            // A nonzero total discount swaps the normal price for a struck-through subtotal before
            // discount followed by the discounted subtotal, and the unit price gains a leading
            // bullet. The strike flag is ORed onto the unit price view's paint flags, so its other
            // flags carry over.
            if (item.getTotalDiscount()!= 0) {
                beforePriceTxt.setText(FormatUtil.fmtMoney(item.getSubtotalBeforeDiscount()));
                beforePriceTxt.setVisibility(View.VISIBLE);
                beforePriceTxt.setPaintFlags(unitPriceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                newPriceTxt.setText(FormatUtil.fmtMoney(item.getSubtotal()) + " • ");
                newPriceTxt.setVisibility(View.VISIBLE);
                normalPriceTxt.setVisibility(View.GONE);

                unitPriceTxt.setText(" • " + FormatUtil.fmtMoney(item.getPrice()) + "/u ");
            }
            else {
                beforePriceTxt.setVisibility(View.GONE);
                newPriceTxt.setVisibility(View.GONE);
            }

            // Only product lines load a remote picture: the domain base URL plus the product's
            // image path, center-cropped at 100 by 100, with a loading placeholder until it
            // arrives.
            Picasso.with(context)
                    .load(TelsarelApp.getInstance().getDomain().getBaseUrl() + item.getProductItem().getImage())
                    .placeholder(R.drawable.ic_loading)
                    .resize(100, 100)
                    .centerCrop()
                    .into(categoryImg);
        }
        else if (item.getType().equals(SaleItem.OTHER)) {
            // Other lines show their comment as the name, a pencil icon, and the same subtotal and
            // unit price layout as an undiscounted product, with the quantity button kept.
            categoryNameTxt.setText(item.getComment());
            featuresTxt.setVisibility(View.GONE);
            qtyBtn.setVisibility(View.VISIBLE);
            categoryImg.setImageResource(R.drawable.pencil);

            beforePriceTxt.setVisibility(View.GONE);
            newPriceTxt.setVisibility(View.GONE);
            normalPriceTxt.setVisibility(View.VISIBLE);

            normalPriceTxt.setText(FormatUtil.fmtMoney(item.getSubtotal()) + " • ");
            unitPriceTxt.setText(FormatUtil.fmtMoney(item.getPrice()) + "/u ");
        }
        else if (item.getType().equals(SaleItem.COMMENT)) {
            // Comment lines are text only: the quantity button and every price view are hidden.
            categoryNameTxt.setText(item.getComment());
            featuresTxt.setVisibility(View.GONE);
            qtyBtn.setVisibility(View.GONE);
            categoryImg.setImageResource(R.drawable.comment);

            beforePriceTxt.setVisibility(View.GONE);
            newPriceTxt.setVisibility(View.GONE);
            normalPriceTxt.setVisibility(View.GONE);
            unitPriceTxt.setVisibility(View.GONE);
        }
        else if (item.getType().equals("EXCHANGE_POINTS")) {
            // Points exchange shows the price once, with no "/u" suffix, and its quantity cannot
            // be edited.
            categoryNameTxt.setText(item.getComment());
            featuresTxt.setVisibility(View.GONE);
            qtyBtn.setVisibility(View.GONE);
            categoryImg.setImageResource(R.drawable.ic_bright_percent);

            beforePriceTxt.setVisibility(View.GONE);
            newPriceTxt.setVisibility(View.GONE);
            normalPriceTxt.setVisibility(View.GONE);
            unitPriceTxt.setText(FormatUtil.fmtMoney(item.getPrice()));
        }
        else if (item.getType().equals("COUPON")) {
            // Coupon lines show only the unit price with "/u"; the quantity button is hidden.
            categoryNameTxt.setText(item.getComment());
            featuresTxt.setVisibility(View.GONE);
            qtyBtn.setVisibility(View.GONE);
            categoryImg.setImageResource(R.drawable.coupon);

            beforePriceTxt.setVisibility(View.GONE);
            newPriceTxt.setVisibility(View.GONE);
            normalPriceTxt.setVisibility(View.GONE);
            unitPriceTxt.setVisibility(View.VISIBLE);
            unitPriceTxt.setText(FormatUtil.fmtMoney(item.getPrice()) + "/u ");
        }
        else {
            // Any other type is drawn as a discount line: a struck-through subtotal before
            // discount next to the resulting subtotal, with the percent icon and no unit price or
            // quantity button.
            beforePriceTxt.setText(FormatUtil.fmtMoney(item.getSubtotalBeforeDiscount()) );
            beforePriceTxt.setVisibility(View.VISIBLE);
            beforePriceTxt.setPaintFlags(unitPriceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            newPriceTxt.setText(" • " + FormatUtil.fmtMoney(item.getSubtotal()) + " • ");
            newPriceTxt.setVisibility(View.VISIBLE);
            normalPriceTxt.setVisibility(View.GONE);

            categoryNameTxt.setText(item.getComment());
            featuresTxt.setVisibility(View.GONE);
            unitPriceTxt.setVisibility(View.GONE);
            qtyBtn.setVisibility(View.GONE);
            categoryImg.setImageResource(R.drawable.ic_bright_percent);
        }

    }

    @Override
    public int getItemCount() {
        // Reads the shared list, so lines removed by the subtract button stop counting at the next
        // redraw.
        return lines.size();
    }

}
