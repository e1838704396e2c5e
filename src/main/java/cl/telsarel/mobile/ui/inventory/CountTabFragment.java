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
    private final InventoryService.InventoryRq rq;
    int invoiceId;
    int inventoryCountId;
    String description;

    /**
     * The values are kept in fields and passed to a new CountFragment each time the view is
     * created, not read from fragment arguments.
     */
    public CountTabFragment(int invoiceId, int inventoryCountId, InventoryService.InventoryRq rq, String description) {
        super();
        this.invoiceId = invoiceId;
        this.inventoryCountId = inventoryCountId;
        this.rq = rq;
        this.description = description;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pos_cashregister, container, false);
        // Both page fragments are recreated on every onCreateView, so the getters return the
        // instances from the latest view.
        countFragment = new CountFragment(invoiceId, inventoryCountId, rq, description);

        // Copies the host activity's launch extras into the count page's arguments.
        countFragment.setArguments(getActivity().getIntent().getExtras());
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // This layout is shared and includes a progress bar that this screen does not use.
        progressBar.setVisibility(View.INVISIBLE);

        countHistoyFragment = new CountHistoryFragment();

        viewPager = view.findViewById(R.id.pager);
        FragmentStatePagerAdapter adapterViewPager = new FragmentStatePagerAdapter(getParentFragmentManager()) {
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
