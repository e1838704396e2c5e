/*
 * Loads the close report for the current register and only then builds the tabbed pager, whose
 * child tabs read that report back through getCloseReport. Until the answer arrives, closeReport
 * is null and the pager has no adapter, so no tabs exist. On failure, a message containing
 * "abierta" makes the screen alert the user, mark the register closed locally and finish the
 * activity. Any other failure goes to the base callback's handling.
 */
package cl.telsarel.mobile.ui.cashRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.adapters.CashRegisterClosureAdapter;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.cashRegister.CloseReportRs;

import com.google.android.material.tabs.TabLayout;

public class CashRegisterCloseFragment extends Fragment {

    CashRegisterClosureAdapter cashRegisterClosureAdapter;
    ViewPager viewPager;
    /**
     * Null until the report request succeeds; the tabs only read it after this fragment has set
     * it.
     */
    CloseReportRs closeReport;

    private ProgressBar progressBar;

    public CloseReportRs getCloseReport() {
        return closeReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pos_cashregister, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progressBar);
        TelsarelApp.getInstance().getCashRegisterService()
                .closeReport(TelsarelApp.getInstance().getContext().getCashRegister().getId(), new BaseCallback<CloseReportRs>(getActivity()) {
                    @Override
                    public void onSuccess(CloseReportRs rs) {
                        // The answer may arrive after the fragment has been detached, when its
                        // views and activity are no longer usable.
                        if (!isAdded()) return;
                        CashRegisterCloseFragment.this.progressBar.setVisibility(View.GONE);
                        closeReport = rs;
                        // The child fragment manager makes each tab a child of this fragment,
                        // which is what lets the tabs reach it through getParentFragment.
                        cashRegisterClosureAdapter = new CashRegisterClosureAdapter(CashRegisterCloseFragment.this.getChildFragmentManager());
                        viewPager = view.findViewById(R.id.pager);
                        viewPager.setAdapter(cashRegisterClosureAdapter);
                        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
                        tabLayout.setupWithViewPager(viewPager);
                    }

                    @Override
                    public void onFailure(String message, Throwable t) {
                        if (!isAdded()) return;
                        // The text used from here on is getMessage(t), not the message passed in;
                        // it may be null.
                        String newMessage = getMessage(t);
                        // The match is a plain, case-sensitive substring test on that text.
                        if (newMessage != null && newMessage.contains("abierta")){
                            TelsarelApp.getInstance().alert(newMessage, getContext());
                            TelsarelApp.getInstance().getContext().getCashRegister().setOpen(false);
                            CashRegisterCloseFragment.this.getActivity().finish();
                        } else {
                            super.onFailure(newMessage, t);
                        }
                    }
                });

    }
}
