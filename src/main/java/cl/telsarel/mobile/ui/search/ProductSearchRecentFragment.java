/*
 * Shows the recently selected products from the sale settings as a two-column grid, loading them
 * once from the product service when the page's view is first built. The view tree is kept in a
 * field, so later onCreateView calls return it unchanged without a new request or setup. The
 * product list, adapter and recycler view it fills are inherited. A back press always counts as
 * handled, and category picks are ignored.
 */
package cl.telsarel.mobile.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.ProductCategory;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.products.ListRsDto;
import cl.telsarel.mobile.ui.utils.SpacingItemDecoration;
import cl.telsarel.mobile.ui.utils.Tools;

import java.util.List;

public class ProductSearchRecentFragment extends BaseProductSearchFragment {

    private View view;
    private ViewPager viewPager;

    /**
     * For the framework, which recreates the page this way; the pager is then the container the
     * page is shown in.
     */
    public ProductSearchRecentFragment() {
    }

    public ProductSearchRecentFragment(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewPager == null) viewPager = (ViewPager) container;

        // Guards all setup so it runs once per instance. The tabs pager drops and re-adds its
        // pages on every notifyDataSetChanged, and without this check each re-add would send a new
        // request and stack another spacing decoration.
        if (view == null) {
            view = createView(inflater, container, savedInstanceState, R.layout.product_search_recent);

            setHasOptionsMenu(true);
            getSwipeRefreshLayout().setEnabled(false);

            List<Integer> recentlySelectedProducts = TelsarelApp.getInstance().getSaleSettings().getRecentlySelectedProducts();
            // An empty id list sends no request, so the grid stays empty.
            if (TelsarelApp.getInstance().getSaleSettings().getRecentlySelectedProducts().size() > 0) {
                TelsarelApp.getInstance().getProductService().list(recentlySelectedProducts, 0, 0, null, 0, 0, 100, new BaseCallback<ListRsDto>(getActivity()) {
                    @Override
                    public void onSuccess(ListRsDto result) {
                        // The reply replaces the list rather than extending it, so a repeated
                        // reply never duplicates products.
                        productList.clear();
                        productList.addAll(result.getProducts());
                        getProductAdapter().notifyDataSetChanged();
                    }
                });
            }

            RecyclerView recyclerView = getRecyclerView();
            recyclerView.setAdapter(getProductAdapter());
            // The adapter is attached at once, before the reply arrives, and the callback
            // refreshes it again.
            getProductAdapter().notifyDataSetChanged();

            ((GridLayoutManager) getRecyclerView().getLayoutManager()).setSpanCount(2);
            // The 2 must match the span count set above, so spacing is spread over two columns.
            // The 8dp gap is converted to pixels for the screen.
            recyclerView.addItemDecoration(new SpacingItemDecoration(2, Tools.dpToPx(getActivity(), 8), true));
        }
        return view;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws items changed while the page was paused. The pager resumes only its current
        // page, so this runs when this tab is shown.
        getProductAdapter().notifyDataSetChanged();
    }


    @Override
    public boolean onBackPressed() {
        // The tabs fragment passes this true back as its own back-press result.
        return true;
    }

    @Override
    public void onCategorySelected(ProductCategory category) {
        // Do nothing
    }



}
