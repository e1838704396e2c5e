/*
 * Shows the register's current balance and starts a new shift when the button is pressed. On view
 * creation the button is disabled while the balance is requested. A successful answer fills the
 * label and enables the button again. A press starts the shift, marks the register open locally
 * and finishes the activity.
 */
package cl.telsarel.mobile.ui.cashRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.cashRegister.GetCashRegisterBalanceRs;
import cl.telsarel.mobile.services.dtos.cashRegister.StartCashRegisterShiftRs;
import cl.telsarel.mobile.utilities.FormatUtil;

public class CashRegisterOpenFragment extends Fragment {

    Button btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pos_cashregister_open, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView startBalanceTxt = view.findViewById(R.id.cash_register_start_balance);

        btn = view.findViewById(R.id.close_cashregister_btn);
        onLoading(true);
        // The button was disabled just before this request; only its success enables it again, so
        // after a failed request the button stays disabled.
        TelsarelApp.getInstance().getCashRegisterService().getCashRegisterBalance(TelsarelApp.getInstance().getContext().getCashRegister().getId(), 0,
                new BaseCallback<GetCashRegisterBalanceRs>(getActivity()) {
                    @Override
                    public void onSuccess(GetCashRegisterBalanceRs rs) {
                        CashRegisterOpenFragment.this.onLoading(false);
                        startBalanceTxt.setText(FormatUtil.fmtMoney(rs.expectedAmount));
                    }
                });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register id is read when the button is pressed rather than captured when the
                // view was created.
                int id = TelsarelApp.getInstance().getContext().getCashRegister().getId();
                TelsarelApp.getInstance().getCashRegisterService().startCashRegisterShift(id,
                        new BaseCallback<StartCashRegisterShiftRs>(getContext()) {
                            @Override
                            public void onSuccess(StartCashRegisterShiftRs rs) {
                                // The register is marked open locally, even when the screen was
                                // left before this answer, and then the activity ends.
                                TelsarelApp.getInstance().getContext().getCashRegister().setOpen(true);
                                if (!isAdded()) return;
                                CashRegisterOpenFragment.this.getActivity().finish();
                            }
                        });
            }
        });
    }

    /**
     * Only the button's enabled state changes; the screen shows no progress indicator.
     */
    private void onLoading(boolean loading) {
        if (loading) {
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }
}
