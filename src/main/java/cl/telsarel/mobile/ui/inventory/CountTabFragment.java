package cl.telsarel.mobile.ui.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.services.InventoryService;

/**
 * Hosts a two-page pager: the count in progress and its history.
 */
public class CountTabFragment extends Fragment {

    private CountFragment countFragment;
    private CountHistoryFragment countHistoyFragment;
    private View view;
    private ViewPager viewPager;
    private InventoryService.InventoryRq rq;
    int invoiceId;
    int inventoryCountId;
    String description;

    public CountTabFragment() {
    }

    /**
     * The values are kept in fields and in the fragment's arguments, from which a fragment the
     * system recreated reads them back, and passed to the first CountFragment.
     */
    public CountTabFragment(int invoiceId, int inventoryCountId, InventoryService.InventoryRq rq, String description) {
        super();
        this.invoiceId = invoiceId;
        this.inventoryCountId = inventoryCountId;
        this.rq = rq;
        this.description = description;
        Bundle args = new Bundle();
        args.putInt("invoiceId", invoiceId);
        args.putInt("inventoryCountId", inventoryCountId);
        args.putSerializable("rq", rq);
        args.putString("description", description);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (invoiceId == 0 && inventoryCountId == 0 && rq == null && getArguments() != null) {
            invoiceId = getArguments().getInt("invoiceId");
            inventoryCountId = getArguments().getInt("inventoryCountId");
            rq = (InventoryService.InventoryRq) getArguments().getSerializable("rq");
            description = getArguments().getString("description");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pos_cashregister, container, false);
        // Both page fragments are made on every onCreateView; below, the pages the child fragment
        // manager already holds replace them, so the getters return the pages that are shown.
        countFragment = new CountFragment(invoiceId, inventoryCountId, rq, description);

        // Adds the host activity's launch extras to the count page's arguments.
        if (getActivity().getIntent().getExtras() != null) {
            countFragment.getArguments().putAll(getActivity().getIntent().getExtras());
        }
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // This layout is shared and includes a progress bar that this screen does not use.
        progressBar.setVisibility(View.INVISIBLE);

        countHistoyFragment = new CountHistoryFragment();
        // Pages kept or restored by the child fragment manager are the ones the pager shows again.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof CountFragment) countFragment = (CountFragment) page;
            if (page instanceof CountHistoryFragment) countHistoyFragment = (CountHistoryFragment) page;
        }

        viewPager = view.findViewById(R.id.pager);
        FragmentStatePagerAdapter adapterViewPager = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount is 2, so position is 0 for the count page and 1 for history.
                if (position == 0) {
                    return countFragment;
                }
                return countHistoyFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return "Conteo";
                } else if (position == 1) {
                    return "Registro";
                }
                // Not reached while getCount returns 2.
                return "Unknown";
            }
        };
        viewPager.setAdapter(adapterViewPager);
        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    public CountFragment getCountFragment() {
        return countFragment;
    }

    public CountHistoryFragment getCountHistoyFragment() {
        return countHistoyFragment;
    }
}
