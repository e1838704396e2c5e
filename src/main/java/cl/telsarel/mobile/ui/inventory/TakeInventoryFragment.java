/*
 * Lists inventory counts and opens CountActivity to start or continue one. refresh calls
 * listInventoryAudits with 0 and 50 and replaces the contents of entries in place, so the adapter
 * built in initRecycler keeps reading the same list. onCreateView must call initRecycler before
 * refresh, because the callback notifies that adapter. A swipe runs refresh again. The add button
 * and each row both go through onViewCount, passing 0 for a new count or the row's id for an
 * existing one.
 */
package cl.telsarel.mobile.ui.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.activities.CountActivity;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.GuiasService;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;
import cl.telsarel.mobile.utilities.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class TakeInventoryFragment extends Fragment {
    RecyclerView recyclerView;
    View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * This list is shared by refresh and the adapter. It is only cleared and refilled, never
     * reassigned, so the adapter's view of it stays current.
     */
    private List<GuiasService.AuditItem> entries = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.inventory_audits, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        FloatingActionButton addBtn = view.findViewById(R.id.add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An inventoryCountId of 0 asks CountActivity for a new count rather than an
                // existing one.
                onViewCount(0);
            }
        });

        setHasOptionsMenu(true);
        initRecycler();
        refresh();
        return view;
    }

    private void refresh() {
        TelsarelApp.getInstance().getGuiasService().listInventoryAudits(0, 50, new BaseCallback<GuiasService.ListInventoryAuditsRs>(getContext()) {
            @Override
            public void onSuccess(GuiasService.ListInventoryAuditsRs auditsRs) {
                // The swipe indicator is switched off in onSuccess, before the list is swapped.
                swipeRefreshLayout.setRefreshing(false);
                // Clearing before adding means each reply shows only its own items, with no
                // duplicates from earlier loads.
                entries.clear();
                entries.addAll(auditsRs.items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void initRecycler() {
        recyclerView = view.findViewById(R.id.main_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.inventory_audit_item_layout, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used.
                // Child views are looked up again on each bind.
                return new RecyclerView.ViewHolder(view) {
                };

            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                GuiasService.AuditItem entry = entries.get(position);
                TextView descriptionTxt = holder.itemView.findViewById(R.id.description);
                TextView commentTxt = holder.itemView.findViewById(R.id.comment);
                final TextView dateTxt = holder.itemView.findViewById(R.id.date);
                TextView facilityTxt = holder.itemView.findViewById(R.id.facility);
                TextView statusTxt = holder.itemView.findViewById(R.id.status);
                TextView userTxt = holder.itemView.findViewById(R.id.user);

                // Status 1 reads "Programado", 2 a finished count and 3 an open one. For 2 and 3,
                // areDifferences picks the suffix: status 3 with areDifferences false shows
                // "Conteo abierto (cuadrado)". Any other code shows "Desconocido".
                switch (entry.status) {
                    case 1:
                        statusTxt.setText("Programado");
                        break;
                    case 2:
                        statusTxt.setText("Conteo finalizado (" + (entry.areDifferences ? "con diferencias" : "cuadrado") + ")");
                        break;
                    case 3:
                        statusTxt.setText("Conteo abierto (" + (entry.areDifferences ? "con diferencias" : "cuadrado") + ")");
                        break;
                    default:
                        statusTxt.setText("Desconocido");
                }

                facilityTxt.setText(entry.facility);

                // A null or empty comment shows the "sin comentario" placeholder instead of a
                // blank field.
                if (entry.comment != null && !entry.comment.isEmpty()) {
                    commentTxt.setText(entry.comment);
                } else {
                    commentTxt.setText("sin comentario");
                }

                descriptionTxt.setText(entry.description);

                boolean warehouseOut = entry.areDifferences;

                userTxt.setText(entry.user);
                // The pattern gives day, month and two-digit year, then the time in 24-hour form.
                dateTxt.setText(Utils.formatDate(entry.date, "dd/MM/yy HH:mm"));
                // Each bind sets a new listener, so a recycled row opens the entry now bound to it
                // and not the one it showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewCount(entry.id);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return entries.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void onViewCount(int inventoryCountId) {
        Intent intent = new Intent(getActivity(), CountActivity.class);
        intent.putExtra("inventoryCountId", inventoryCountId);
        // The call is made through the host activity with request code 108, so the result reaches
        // the activity's onActivityResult and not this fragment.
        getActivity().startActivityForResult(intent, 108);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Menu.clear removes every item already in the menu, so none of them show while this list
        // is in front.
        menu.clear();
    }
}
