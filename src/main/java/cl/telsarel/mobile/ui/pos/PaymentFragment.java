/*
 * Records one payment of a single method for the current sale, from a form with a reference number
 * and, optionally, an amount. The navigation arguments give the method id and whether the amount
 * is asked for ("1" means ask). On accept without an amount field, the payment covers the sale
 * total, replaces any existing payments and completes the sale. With an amount field, the entered
 * amount is only added to the sale's payments. Either way the screen then pops two destinations
 * off the back stack.
 */
package cl.telsarel.mobile.ui.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.utilities.Utils;

public class PaymentFragment extends Fragment {
    private View view;
    boolean askAmount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private IPos getPos(){
        return ((MainActivity)getActivity()).getPos();
    }

    private int getPaymentMethodId(){
        // The id travels as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(PaymentFragmentArgs.fromBundle(getArguments()).getPaymentMethodId());
    }
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_transbank, container, false);
        String ask = PaymentFragmentArgs.fromBundle(getArguments()).getAskAmount();
        // Any value other than "1", such as "0", hides the amount field, and the payment then
        // takes the full sale total.
        askAmount = ask!=null &&ask.equals("1");
        LinearLayout askAmountLay = view.findViewById(R.id.payment_amount_layout);
        if(!askAmount){
            askAmountLay.setVisibility(View.GONE);
        }
        final int paymentMethodId = getPaymentMethodId();
        Button acceptBtn = view.findViewById(R.id.payment_accept_btn);
        final TextView refNumTv = view.findViewById(R.id.reference_number);
        final TextView amountTv = view.findViewById(R.id.amount);

        acceptBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                IPos pos = getPos();
                Payment p = new Payment();
                // The reference is stored as typed and may be empty.
                if(refNumTv.getText() !=null){
                    p.setReferenceNumber(refNumTv.getText().toString());
                }
                p.setPaymentMethodType(paymentMethodId);
                if(askAmount){
                    // Amounts are whole numbers. Empty or non-numeric input is refused with a
                    // message before anything is added.
                    try {
                        p.setAmount(Long.parseLong(amountTv.getText().toString()));
                    } catch (NumberFormatException e) {
                        TelsarelApp.getInstance().alert("Debe ingresar un monto válido.", getContext());
                        return;
                    }
                }else{
                    // For example, a sale total of 15000 becomes one payment of 15000.
                    p.setAmount(pos.getTotal());
                };
                if(!askAmount){
                    // Clearing first leaves the full-total payment as the only one, so earlier
                    // partial payments are not counted twice.
                    pos.getSale().getPayments().clear();
                    pos.addPayment(p);
                    pos.doSale();
                }else{
                    // doSale is not called on this path, so the sale stays open for more payments.
                    pos.addPayment(p);
                }
                // Hides the keyboard before leaving so it does not stay open over the next screen.
                Utils.hideSoftKeyboard(getActivity());
                // Return to sale fragment
                NavHostFragment.findNavController(PaymentFragment.this).popBackStack();
                NavHostFragment.findNavController(PaymentFragment.this).popBackStack();
            }
        });
        return view;
    }



}
