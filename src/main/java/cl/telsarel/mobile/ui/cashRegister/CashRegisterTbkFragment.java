package cl.telsarel.mobile.ui.cashRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.PaymentMethod;
import cl.telsarel.mobile.services.dtos.cashRegister.Balance;
import cl.telsarel.mobile.services.dtos.cashRegister.CloseReportRs;
import cl.telsarel.mobile.utilities.FormatUtil;

/**
 * Debit/credit tab of the close screen, showing the expected amounts from the close report.
 */
public class CashRegisterTbkFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pos_cashregister_debitcredit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CloseReportRs report = ((CashRegisterCloseFragment)getParentFragment()).getCloseReport();
        // A tab restored with its parent (e.g. on rotation) comes before the report and stays
        // empty, as the screen is built anew.
        if (report == null) return;

        TextView debitAmountTxt = view.findViewById(R.id.debit_amount);
        TextView creditAmountTxt = view.findViewById(R.id.credit_amount);

        // The debit card balance is shown as the debit amount and the credit card balance as the credit amount.
        Balance debit = report.getBalance(PaymentMethod.DEBIT_CARD);
        Balance credit = report.getBalance(PaymentMethod.CREDIT_CARD);

        // When a balance is absent, its field keeps the text from the layout.
        if (debit != null)
            debitAmountTxt.setText(FormatUtil.fmtMoney(debit.expectedAmount));
        if (credit != null)
            creditAmountTxt.setText(FormatUtil.fmtMoney(credit.expectedAmount));
    }
}
