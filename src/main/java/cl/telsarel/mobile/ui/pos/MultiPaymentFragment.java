/*
 * Shows the payments recorded on the current sale as a list, with total, paid and balance figures.
 * From here the user can swipe a payment away, add another through the payment-type screen, or
 * finish the sale. The list adapter and the totals both read the payments list held by the
 * activity's POS object, and that list is the state they share. A swipe changes that list, then
 * the adapter redraws and the totals are recomputed. The view is built once and kept, and each
 * later onCreateView only refreshes the list and totals, so payments added on the pushed screen
 * show up on return.
 */
package cl.telsarel.mobile.ui.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.models.PaymentMethod;
import cl.telsarel.mobile.utilities.FormatUtil;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MultiPaymentFragment extends Fragment {

    /**
     * Casts the host activity to MainActivity, so this fragment only works inside that activity.
     */
    public IPos getPos(){
        return ((MainActivity) getActivity()).getPos();
    }

    /**
     * Kept as a field so the swipe callback and later onCreateView calls can tell the same adapter
     * to redraw.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private View view;
    TextView totalTv;
    private TextView paidTv;
    private TextView balanceTv;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Listeners, the adapter and the swipe helper are set up only the first time a view is
        // built; later calls reuse the stored view as it is.
        if(view==null){
            view = inflater.inflate(R.layout.payment_multi_layout,container,false);

            //region Swipe
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Returning false refuses every move.
                    return false;
                }
                @Override
                public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    // Row is swiped from recycler view
                    // remove it from adapter
                    int position = viewHolder.getAdapterPosition();
                    // The adapter has no list of its own, so adapter position i is index i in the
                    // sale's payments list, and removing it here is what actually deletes the
                    // payment.
                    getPos().getSale().getPayments().remove(position);
                    // Redraws the whole list, then recomputes the totals so that paid drops and
                    // balance rises by the removed amount.
                    adapter.notifyDataSetChanged();
                    updateTotals();
                }
            };
            //endregion

            RecyclerView recyclerView = view.findViewById(R.id.payments_multi_recycler_view);
            totalTv = view.findViewById(R.id.payment_total);
            paidTv = view.findViewById(R.id.payment_paid);
            balanceTv = view.findViewById(R.id.payment_balance);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // Reads item count and rows from the sale on every call, so it always reflects the
            // current payments without being handed a copy.
            adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>(){

                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.payment_multi_item_layout, parent, false);
                    // A bare holder is enough because onBindViewHolder looks up the row's views on
                    // each bind.
                    return new RecyclerView.ViewHolder(itemView) {
                    };
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                    Payment line = getPos().getSale().getPayments().get(i);
                    // Turns the stored payment type id into its method to get the icon and display
                    // name.
                    PaymentMethod paymentMethod = PaymentMethod.findById(line.getPaymentMethodType());

                    TextView totalTv = viewHolder.itemView.findViewById(R.id.payment_total);
                    TextView nameTv = viewHolder.itemView.findViewById(R.id.payment_name);
                    ImageView icon = viewHolder.itemView.findViewById(R.id.payment_icon);
                    icon.setImageResource(paymentMethod.getIcon());

                    totalTv.setText(FormatUtil.fmtMoney(line.getAmount()));
                    String name = paymentMethod.getName();
                    // Check payments get a space, the bank name, a space, "N°" and the reference
                    // number appended to the method name.
                    if(paymentMethod.getId()==PaymentMethod.CHECK) name= name +" "+line.getBankName()+" N°"+line.getReferenceNumber();
                    nameTv.setText(name);
                }

                @Override
                public int getItemCount() {
                    return getPos().getSale().getPayments().size();
                }
            };
            recyclerView.setAdapter(adapter);
            // A one-column grid lays the rows out as a plain vertical list.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            Button acceptBtn = view.findViewById(R.id.payment_accept_btn);
            acceptBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Completes the sale with the payments now on it, then pops two destinations
                    // off the back stack.
                    getPos().doSale();
                    // Return to sale fragment
                    NavHostFragment.findNavController(MultiPaymentFragment.this).popBackStack();
                    NavHostFragment.findNavController(MultiPaymentFragment.this).popBackStack();
                }
            });

            FloatingActionButton fab = view.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Passes "1" as isMultiPayment so the payment-type screen knows it is adding
                    // to a multi-payment sale.
                    MultiPaymentFragmentDirections.ActionMultiPaymentFragmentToPaymentsTypeFragment action = MultiPaymentFragmentDirections.actionMultiPaymentFragmentToPaymentsTypeFragment("1");
                    NavHostFragment.findNavController(MultiPaymentFragment.this).navigate(action);
                }
            });
        }
        // Runs on every onCreateView, including when the stored view is reused, so payments added
        // elsewhere are shown.
        adapter.notifyDataSetChanged();
        updateTotals();
        return view;
    }
    /**
     * Balance is total minus paid. For example, total 10000 and paid 6000 give a balance of 4000,
     * while paid 12000 gives -2000.
     */
    private void updateTotals(){
        double t = getPos().getSale().getTotal();
        double p = getPos().getSale().getPaid();
        double b = t-p;
        totalTv.setText(FormatUtil.fmtMoney(t));
        paidTv.setText(FormatUtil.fmtMoney(p));
        balanceTv.setText(FormatUtil.fmtMoney(b));
        // A positive balance means money is still owed and shows in red. A zero or negative
        // balance shows in white.
        if(b>0){
            balanceTv.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark));
        }else{
            balanceTv.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item placed in the menu so far, so this screen shows no options menu
        // items. This works only because setHasOptionsMenu(true) was called in onCreateView.
        menu.clear();
    }
}
