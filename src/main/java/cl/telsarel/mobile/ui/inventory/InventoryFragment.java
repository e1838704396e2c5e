/*
 * Shows the inventory entries of one product in a single-column list. The product id comes from
 * the constructor or, after the system recreates the fragment, from its arguments in onCreate.
 * onCreateView inflates the layout and calls bindRecycler. bindRecycler starts the
 * productInventory request, then builds the adapter over the same list the request callback later
 * fills and notifies.
 */
package cl.telsarel.mobile.ui.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.adapters.InventoryRecyclerAdapter;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.inventory.ProductInventory;
import cl.telsarel.mobile.services.dtos.inventory.ProductInventoryRs;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import java.util.ArrayList;

public class InventoryFragment extends Fragment {

    private int productId;
    private View view;
    private RecyclerView recyclerView;
    private InventoryRecyclerAdapter linesAdapter;
    private ArrayList<ProductInventory> lines;

    public InventoryFragment() {
    }

    /**
     * The id is also stored in the arguments so that onCreate can read it back after recreation.
     */
    public InventoryFragment(int productId) {
        this.productId = productId;
        Bundle args = new Bundle();
        args.putInt("productId", productId);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreated has only its arguments.
        if (productId == 0 && getArguments() != null) {
            productId = getArguments().getInt("productId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.inventory, container, false);
        setHasOptionsMenu(true);

        bindRecycler();
        return view;
    }

    private void bindRecycler() {
        // A fresh list on each onCreateView, so entries from an earlier view are never added to
        // twice.
        lines = new ArrayList<>();
        // The callback reads linesAdapter when it runs, after the assignment just below, and
        // appends to the list that adapter was given.
        TelsarelApp.getInstance().getInventoryService().productInventory(productId, new BaseCallback<ProductInventoryRs>(getActivity()) {
            @Override
            public void onSuccess(ProductInventoryRs rs) {
                lines.addAll(rs.getEntries());
                linesAdapter.notifyDataSetChanged();
            }
        });

        linesAdapter = new InventoryRecyclerAdapter(getActivity(), lines);
        recyclerView = view.findViewById(R.id.recycler_view);

        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        // A grid with a span count of 1 lays the entries out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(linesAdapter);
        linesAdapter.notifyDataSetChanged();
    }
}
