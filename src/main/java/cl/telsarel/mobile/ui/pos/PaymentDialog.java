/*
 * Builds a dialog whose list shows each payment method from PaymentMethod, one row with an icon
 * and a name. The constructor sets the content layout first. createView then finds the list and
 * the accept button inside it and attaches an adapter over a copy of the methods. No click
 * handling is set here; callers fetch the accept button through getOkBtn and attach their own
 * listener.
 */
package cl.telsarel.mobile.ui.pos;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.PaymentMethod;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import java.util.ArrayList;

/**
 * Dialog listing PaymentMethod entries from lines (the app's payment methods), one row each, with
 * an icon and a name, above the accept button that getOkBtn returns.
 */
public class PaymentDialog extends Dialog  {
    private RecyclerView recyclerView;
    private Button acceptBtn;
    /**
     * Copied when the dialog is built, so later changes to the method list are not reflected.
     */
    private ArrayList<PaymentMethod> lines = new ArrayList<>(PaymentMethod.getPaymentMethods());


    public PaymentDialog(@NonNull Context context) {
        super(context);
        // Back presses and taps outside do not close the dialog.
        setCancelable(false);
        setContentView(R.layout.payment_dialog);
        // Clears the window's default background so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Has to come after setContentView, since findViewById searches the content view set
        // there.
        createView(context);
    }
    private void createView(Context ctx){
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ctx, 1);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(ctx, R.dimen.item_offset);
        recyclerView = findViewById(R.id.payments_recycler_view);
        acceptBtn = findViewById(R.id.btn_accept);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new PaymentRecyclerAdapter());
    }

    /**
     * Returns the button found in createView, for the caller to attach its accept handling.
     */
    public Button getOkBtn(){
        return acceptBtn;
    }


    /**
     * Binds rows by position from lines; the rows have no click listeners.
     */
    public  class PaymentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_item_layout, parent, false);
            return new RecyclerView.ViewHolder(itemView){

            };
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vlHolder, int i) {
            PaymentMethod line = lines.get(i);
            TextView nameTv = vlHolder.itemView.findViewById(R.id.payment_name);
            ImageView icon = vlHolder.itemView.findViewById(R.id.payment_icon);
            icon.setImageResource(line.getIcon());

            nameTv.setText(line.getName());
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
