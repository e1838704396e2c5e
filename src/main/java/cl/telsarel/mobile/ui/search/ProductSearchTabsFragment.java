/*
 * Hosts a three-page product picker (recent, by category, by brand) in a ViewPager that is driven
 * both by swipes and by a bottom navigation bar, plus a button that opens AddProductActivity.
 * Pager and navigation stay in step: a nav item sets the current page, and a page change checks
 * the matching nav item, remembered in prevMenuItem. The adapter reports every page as moved and
 * is notified on each page change, so the pager drops and re-adds its pages each time. An OK
 * result from the add screen closes the host activity with that result, and back presses go to the
 * visible page, found by its tag.
 */
package cl.telsarel.mobile.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.AddProductActivity;
import cl.telsarel.mobile.activities.TelsarelApp;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ProductSearchTabsFragment extends Fragment {
    private View view;
    private ViewPager viewPager;

    private BottomNavigationView navigation;
    /**
     * Last nav item checked by a page change. It is null until the first change, when item 0 is
     * unchecked instead.
     */
    MenuItem prevMenuItem;

    /**
     * Page count, also used as the offscreen limit. getItem covers positions 0 to 2 only.
     */
    int PAGE_NUMBER = 3;

    public class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fragmentManager) {
            // Only the visible page is moved to resumed and the others stop at started, so a
            // page's onResume runs as its tab is shown.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as moved makes the pager drop and re-add all pages on each
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Only the recent page receives the pager directly.
                    return new ProductSearchRecentFragment(viewPager);
                case 1:
                    return new ProductSearchByCategoryFragment();
                case 2:
                    return new ProductSearchByBrandFragment();
            }
            // Positions outside 0 to 2 give null. getCount keeps the pager from asking for them.
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_NUMBER;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_searcher, container, false);


        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                Log.i("INFO", "keyCode: " + keyCode);
                // Back is handled only on key-up, and the down event returns false. A null name
                // with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Log.i("INFO", "onKey Back listener is working!!!");
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        return true;
                    }
                }
                return false;
            }
        });

        setHasOptionsMenu(true);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The pages are this fragment's children, so they go with it. They are tagged
        // "android:switcher:<pager id>:<position>", and onBackPressed looks pages up by that tag.
        final TabAdapter adapterTab = new TabAdapter(getChildFragmentManager());
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapterTab);
        // A limit of 3 is more than the two other pages, so no page is destroyed for being
        // offscreen.
        viewPager.setOffscreenPageLimit(PAGE_NUMBER);
        FloatingActionButton addProductFab = view.findViewById(R.id.add_product_fab);
        addProductFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent intent = new Intent(getActivity(), AddProductActivity.class);
                intent.putExtra("productId", 0);
                intent.putExtra("barcode", "");

                // The result comes back to onActivityResult, which does not check this request
                // code.
                startActivityForResult(intent, 106);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.i("INFO", "Position: " + i + " positionOffset " + v);
            }

            @Override
            public void onPageSelected(int i) {
                // Together with the second listener below, each page selection triggers two
                // adapter refreshes.
                adapterTab.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int a) {

            }
        });



        navigation = view.findViewById(R.id.navigation);
        navigation.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    // Menu ids map to the pager positions used by getItem. An unknown id returns
                    // false and leaves the selection unchanged.
                    case R.id.nav_recent:
                        viewPager.setCurrentItem(0);
                        return true;
                    case R.id.nav_category:
                        viewPager.setCurrentItem(1);
                        return true;
                    case R.id.nav_brands:
                        viewPager.setCurrentItem(2);
                        return true;
                }
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                // Relies on the menu item order matching the page order, so the page position
                // indexes the menu directly.
                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);

                viewPager.getAdapter().notifyDataSetChanged();
                if (viewPager.getCurrentItem() != 1
                        && viewPager.getCurrentItem() != 1
                        && viewPager.getCurrentItem() != 2) {
                    viewPager.getCurrentItem();
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.getAdapter().notifyDataSetChanged();


        // With no settings or no recent products, the pager is sent to position 3. ViewPager
        // clamps that to the last page, 2, so the screen opens on the brand tab instead of an
        // empty recent grid.
        if (TelsarelApp.getInstance().getSaleSettings() == null
                || TelsarelApp.getInstance().getSaleSettings().getRecentlySelectedProducts() == null
                || TelsarelApp.getInstance().getSaleSettings().getRecentlySelectedProducts().size() == 0 ) {
            viewPager.setCurrentItem(3);
        }
        return view;
    }

    /**
     * A product created with the add button (request 106) goes back to the POS, which adds it by its
     * id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is forwarded and the host activity finishes. A cancelled result leaves the
        // screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    public boolean onBackPressed() {
        // Builds the same tag FragmentPagerAdapter gives a page, from the pager id and the current
        // position.
        Fragment currentFragment = getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
        if(currentFragment != null) {
            // The cast requires every page to extend BaseProductSearchFragment. Before any page is
            // added, no fragment is found and the back press counts as handled.
            BaseProductSearchFragment fragment = (BaseProductSearchFragment) currentFragment;
            return fragment.onBackPressed();
        }
        return true;
    }
}
