/*
 * Shows a one-column list of payment methods for the current sale and sends each tap to the
 * matching step. onCreateView reads the isMultiPayment argument and builds the layout and recycler
 * only once. On every call it refills the shared lines list, which the adapter uses both to bind
 * rows and to resolve taps. Cash and deferred choices finish the sale at once through the IPos of
 * the hosting MainActivity. Check, multi-payment and any other method navigate onward through
 * PaymentMethodsFragmentDirections. The deferred and multi-payment entries are added only when
 * this screen is not already part of a multi-payment flow.
 */
package cl.telsarel.mobile.ui.pos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.models.PaymentMethod;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import java.util.ArrayList;

public class PaymentMethodsFragment extends Fragment {


    /**
     * True only when the "isMultiPayment" argument equals "1". It hides the two pseudo entries and
     * is passed on as "1" or "0" to the check and payment screens.
     */
    private boolean isMultiPayment;
    /**
     * The one list instance the adapter reads; addPaymentMethods clears and refills it rather than
     * replacing it, so the adapter keeps pointing at current data.
     */
    private ArrayList<PaymentMethod> lines;
    private RecyclerView recyclerView;

    /**
     * Kept across onCreateView calls, so the layout and recycler are built on the first call only
     * and reused when the fragment's view is created again.
     */
    private View view;
    // Pseudo payment method ids for deferred payment and multi-payment
    private static int APLAZADO = -1;
    /**
     * Compared against PaymentMethod.getId() in the row click handler, next to the EFECTIVO and
     * CHECK constants.
     */
    private static int MULTIPAYMENT = -2;


    public PaymentMethodsFragment(){
        lines = new ArrayList<PaymentMethod>();
    }

    /**
     * Requires the fragment to be attached to a MainActivity. Otherwise the cast fails, or
     * getActivity() returns null and the call throws.
     */
    public IPos getPos(){
        MainActivity activity = (MainActivity) getActivity();
        return activity.getPos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // fromBundle throws IllegalArgumentException when the argument is absent or null.
        String multipayment = PaymentMethodsFragmentArgs.fromBundle(getArguments()).getIsMultiPayment();

        // Any other value, such as "0", means a single-payment sale.
        this.isMultiPayment = multipayment != null && multipayment.equals("1");


        // Without this, onCreateOptionsMenu is never called for this fragment, and the menu would
        // not be cleared.
        setHasOptionsMenu(true);
        if (view == null){
            view = inflater.inflate(R.layout.payment_dialog, container, false);
            createRecycler();
        }
        // Runs even when the view is reused, so the list always matches the current isMultiPayment
        // value.
        addPaymentMethods();
        return view;
    }

    /**
     * Must run before addPaymentMethods, which dereferences recyclerView and its adapter.
     */
    private void createRecycler(){
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);

        RecyclerView.ItemDecoration itemDecoration =
                new ItemOffsetDecoration(getContext(), R.dimen.item_offset);

        recyclerView = view.findViewById(R.id.payments_recycler_view);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final Context context = parent.getContext();
                View itemLayoutView = LayoutInflater.from(context)
                        .inflate(R.layout.payment_item_layout, parent, false);
                // Rows cache no child views; onBindViewHolder looks them up on every bind.
                RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(itemLayoutView) { };
                itemLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        NavDirections direction;
                        // The position is read at click time because a holder is recycled across
                        // rows.
                        PaymentMethod pm = lines.get(vh.getAdapterPosition());

                        if (pm.getId() == PaymentMethod.EFECTIVO){
                            // Pops this screen, then records one cash payment for the full sale
                            // total and completes the sale; a total of 5000 gives a single cash
                            // payment of 5000.
                            NavHostFragment.findNavController(PaymentMethodsFragment.this).navigateUp();
                            Payment payment = new Payment();
                            payment. setPaymentMethodType(PaymentMethod.EFECTIVO);
                            payment.setAmount(getPos().getSale().getTotal());

                            // Clearing first leaves this cash payment as the only one on the sale
                            // when doSale runs.
                            getPos().getSale().getPayments().clear();
                            getPos().addPayment(payment);
                            getPos().doSale();
                        }else if(pm.getId() == PaymentMethod.CHECK){

                            // The check screen receives askAmount "1" in multi-payment mode and
                            // "0" otherwise.
                            direction = PaymentMethodsFragmentDirections
                                            .actionPaymentsTypeFragmentToCheckPaymentFragment(isMultiPayment ? "1" : "0");
                            NavHostFragment.findNavController(PaymentMethodsFragment.this)
                                    .navigate(direction);
                        } else if (pm.getId() == APLAZADO){
                            // A deferred sale is completed with its payment list emptied, so no
                            // payment is recorded.
                            NavHostFragment.findNavController(PaymentMethodsFragment.this).navigateUp();
                            getPos().getSale().getPayments().clear();
                            getPos().doSale();
                        } else if (pm.getId() == MULTIPAYMENT){
                            NavDirections action = PaymentMethodsFragmentDirections.actionPaymentsTypeFragmentToMultiPaymentFragment();
                            NavHostFragment.findNavController(PaymentMethodsFragment.this).navigate(action);
                        } else {

                            // The method id is passed as text, so id 3 becomes "3", along with the
                            // same "1"/"0" askAmount flag.
                            direction = PaymentMethodsFragmentDirections.actionPaymentsTypeFragmentToPaymentFragment(
                                    (pm.getId() + ""),
                                    (isMultiPayment ? "1" : "0")
                            );
                            NavHostFragment.findNavController(PaymentMethodsFragment.this)
                                    .navigate(direction);
                        }
                    }
                });

                return vh;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                PaymentMethod pm = lines.get(position);

                TextView name = holder.itemView.findViewById(R.id.payment_name);
                ImageView icon = holder.itemView.findViewById(R.id.payment_icon);

                icon.setImageResource(pm.getIcon());

                name.setText(pm.getName());
            }

            @Override
            public int getItemCount() {
                return lines.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    void addPaymentMethods(){
        lines.clear();
        lines.addAll(PaymentMethod.getPaymentMethods());

        if (!isMultiPayment){
            // Appended after the regular methods, so both pseudo entries appear at the end of the
            // list.
            lines.add(new PaymentMethod(APLAZADO, "Aplazdo", R.drawable.clock));
            lines.add(new PaymentMethod(MULTIPAYMENT, "Multipago", R.drawable.multipayment));
        }

        // A full refresh is needed because the whole list content was replaced.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu, so this screen shows no options.
        menu.clear();

    }

}
