/*
 * Shows the cash figures of the close report and sends the request that closes the register. The
 * report is read from the parent CashRegisterCloseFragment and written into the summary labels.
 * Two money fields get watchers that recompute the mismatch and final balance labels on each edit.
 * Pressing the button checks that both fields are filled, then builds an end-shift request with a
 * single cash balance and hides the button through loading until the service answers. A success
 * marks the register closed and finishes the activity with the shift id as its result.
 */
package cl.telsarel.mobile.ui.cashRegister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.PaymentMethod;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.cashRegister.Balance;
import cl.telsarel.mobile.services.dtos.cashRegister.CloseReportRs;
import cl.telsarel.mobile.services.dtos.cashRegister.EndCashRegisterShiftRq;
import cl.telsarel.mobile.ui.utils.MoneyTextWatcher;
import cl.telsarel.mobile.utilities.FormatUtil;

import java.text.DateFormat;

public class CashRegisterCloseCashFragment extends Fragment {

    /**
     * Kept as fields, unlike the other views, because loading toggles them from the service
     * callbacks after onViewCreated has returned.
     */
    Button closeRegisterBtn;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pos_cashregister_cash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView startDateTxt = view.findViewById(R.id.cash_register_start_date);
        TextView startCashText = view.findViewById(R.id.cash_register_start_cash);
        TextView totalPmntsText = view.findViewById(R.id.cash_register_total_pmnts);
        TextView totalWithdrawalsTxt = view.findViewById(R.id.cash_register_total_withdrawals);
        TextView expectedTotalTxt = view.findViewById(R.id.cash_register_expected_total);
        TextView descuadreTotal = view.findViewById(R.id.cash_register_mismatch);
        TextView finalBalance = view.findViewById(R.id.cash_register_final_balance);
        EditText countedTotalET = view.findViewById(R.id.cash_register_counted_total);
        EditText withdrawalET = view.findViewById(R.id.cash_register_withdrawal);
        closeRegisterBtn = view.findViewById(R.id.close_cashregister_btn);
        progressBar = view.findViewById(R.id.progress_bar);

        // Gives the short date format of the device locale, used once for the shift start date.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
        // The parent builds this tab only after its report has arrived. A tab restored with its
        // parent (e.g. on rotation) comes before the report and stays empty, as the screen is
        // built anew. Any other parent fragment fails this cast.
        CloseReportRs report = ((CashRegisterCloseFragment)getParentFragment()).getCloseReport();
        if (report == null) return;

        startCashText.setText(FormatUtil.fmtMoney(report.initialBalance));
        startDateTxt.setText(dateFormat.format(report.shiftStart));
        expectedTotalTxt.setText(FormatUtil.fmtMoney(report.expectedBalance));
        totalPmntsText.setText(FormatUtil.fmtMoney(report.totalPayments));
        totalWithdrawalsTxt.setText(FormatUtil.fmtMoney(report.totalWithdrawals));

        closeRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counted total is checked first, so with both fields empty only the
                // counted-amount alert is shown.
                if (countedTotalET.getText() != null
                        && !countedTotalET.getText().toString().isEmpty()) {
                    if (withdrawalET.getText() != null && !withdrawalET.getText().toString().isEmpty()){
                        EndCashRegisterShiftRq rq = new EndCashRegisterShiftRq();
                        // The register id comes from the app-wide context, the same source the
                        // parent used to load the report.
                        rq.cashRegisterId = TelsarelApp.getInstance().getContext().getCashRegister().getId();
                        // Every close sends closeAll set to true and an empty comment; neither
                        // value comes from the screen.
                        rq.closeAll = true;
                        rq.comment = "";
                        Balance b = new Balance();
                        // Both amounts are parsed by FormatUtil.longValue from the text as the
                        // money watchers left it.
                        b.withdrawalAmount = FormatUtil.longValue(withdrawalET.getText().toString());
                        b.paymentMethodId = PaymentMethod.EFECTIVO;
                        b.actualAmount = FormatUtil.longValue(countedTotalET.getText().toString());
                        b.currency = "CLP";
                        // The expected amount is the report's expectedBalance, the same figure the
                        // mismatch label is computed from.
                        b.expectedAmount = report.expectedBalance;
                        rq.balances.add(b);
                        // The button is hidden while the request runs so it cannot be pressed
                        // again. Its answer brings it back, so a failed close can be retried.
                        loading(true);
                        TelsarelApp.getInstance().getCashRegisterService().endCashRegisterShift(rq, new BaseCallback<Integer>(getContext()) {
                            @Override
                            public void onSuccess(Integer shiftId) {
                                CashRegisterCloseCashFragment.this.loading(false);
                                // The register is marked closed locally, even when the screen
                                // was left before this answer, and then the activity ends.
                                // The shift id goes back as a String extra under RESULT_OK, e.g.
                                // 42 becomes "42".
                                TelsarelApp.getInstance().getContext().getCashRegister().setOpen(false);
                                if (!isAdded()) return;
                                Intent i = new Intent();
                                i.putExtra("shiftId", shiftId+"");
                                CashRegisterCloseCashFragment.this.getActivity().setResult(Activity.RESULT_OK, i);
                                CashRegisterCloseCashFragment.this.getActivity().finish();
                            }

                            @Override
                            public void onFailure(String message, Throwable error) {
                                // The button is shown again before the base callback's failure
                                // handling runs, so the close can be retried.
                                CashRegisterCloseCashFragment.this.loading(false);
                                super.onFailure(message, error);
                            }
                        });
                    } else {
                        TelsarelApp.getInstance().alert("Debe ingresar el monto a retirar de la caja", getContext());
                    }
                } else {
                    TelsarelApp.getInstance().alert("Debe ingresar el monto actual en la caja", getContext());

                }
            }
        });

        // After the base watcher runs, the counted amount sets both labels. With an expected
        // balance of 100000, typing 95000 shows a mismatch of 5000 in red and a final balance of
        // 95000; typing 100000 shows 0 in green.
        countedTotalET.addTextChangedListener(new MoneyTextWatcher(countedTotalET) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                long val = longValue(s);
                // Positive when the drawer holds less than expected, negative when it holds more,
                // e.g. 100000 - 120000 gives -20000, which is also shown in red.
                double descuadre = report.expectedBalance - val;
                descuadreTotal.setText(FormatUtil.fmtMoney(descuadre));
                finalBalance.setText(FormatUtil.fmtMoney(val));
                if (descuadre != 0.0) {
                    descuadreTotal.setTextColor(ContextCompat.getColor(CashRegisterCloseCashFragment.this.getContext(), R.color.error_red));
                } else {
                    descuadreTotal.setTextColor(ContextCompat.getColor(CashRegisterCloseCashFragment.this.getContext(), R.color.flat_green));
                }
            }
        });

        // The final balance becomes counted minus withdrawal, e.g. 95000 - 20000 gives 75000.
        // Editing the counted total afterwards sets the label back to the counted amount alone.
        withdrawalET.addTextChangedListener(new MoneyTextWatcher(withdrawalET) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                long val = longValue(s);
                double updatedBalance = longValue(countedTotalET.getText()) - val;
                finalBalance.setText(FormatUtil.fmtMoney(updatedBalance));
            }
        });

    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout while the progress bar
     * shows.
     */
    private void loading(boolean b) {
        if (b) {
            progressBar.setVisibility(View.VISIBLE);
            closeRegisterBtn.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            closeRegisterBtn.setVisibility(View.VISIBLE);
        }
    }
}
