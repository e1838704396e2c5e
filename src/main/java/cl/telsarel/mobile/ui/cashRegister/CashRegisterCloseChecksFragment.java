/*
 * Lists the checks of the parent's close report in a single-column RecyclerView. The report is
 * read from CashRegisterCloseFragment and its checks are copied into a local list. An anonymous
 * adapter then binds each Payment to a pos_check_item row showing bank name, reference number,
 * effective date and amount.
 */
package cl.telsarel.mobile.ui.cashRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.services.dtos.cashRegister.CloseReportRs;
import cl.telsarel.mobile.utilities.FormatUtil;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.List;

public class CashRegisterCloseChecksFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Backs the adapter; it is filled once from the report and not changed afterwards.
     */
    private List<Payment> lines;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pos_cashregister_checks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This tab relies on the parent having loaded the report before the tab is created. A tab
        // restored with its parent (e.g. on rotation) comes before the report and stays empty, as
        // the screen is built anew.
        CloseReportRs report = ((CashRegisterCloseFragment)getParentFragment()).getCloseReport();
        if (report == null) return;

        recyclerView = view.findViewById(R.id.checks_recycler_view);
        lines = new ArrayList<>();

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pos_check_item, parent,false);
                // RecyclerView.ViewHolder is abstract, so an empty subclass is made; it caches no
                // views, so each bind looks its labels up again.
                return new RecyclerView.ViewHolder(view) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Payment check = lines.get(position);

                TextView bankName = holder.itemView.findViewById(R.id.bank_name);
                TextView referenceNumber = holder.itemView.findViewById(R.id.reference_number);
                TextView paymentEffectiveDate = holder.itemView.findViewById(R.id.payment_effective_date);
                TextView amount = holder.itemView.findViewById(R.id.amount);

                bankName.setText(check.getBankName());
                // The reference is prefixed with "N° ", so a reference number of 1234 is shown as
                // "N° 1234".
                referenceNumber.setText("N° " + check.getReferenceNumber());
                paymentEffectiveDate.setText(FormatUtil.formatDate(check.getEffectiveDate()));
                amount.setText(FormatUtil.fmtMoney(check.getAmount()));
            }

            @Override
            public int getItemCount() {
                return lines.size();
            }
        };

        recyclerView.setAdapter(adapter);
        // The list is filled after the adapter is attached, and notifyDataSetChanged makes the
        // rows appear; a report with no checks leaves the list empty.
        lines.addAll(report.getChecks());
        adapter.notifyDataSetChanged();

        // A span count of 1 makes the grid behave as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

}
