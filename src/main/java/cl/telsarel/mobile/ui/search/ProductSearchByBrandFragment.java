/*
 * Product search that starts from the full brand list. Brands are loaded once into a two-column
 * grid, a row of letter buttons filters them by initial, and a brand or category tap hands off to
 * the shared listing in the base class. The view is built once and reused, so loaded brands and
 * filters survive view recreation. Back steps out of a category, then out of a brand, and only
 * after that returns true.
 */
package cl.telsarel.mobile.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.ProductCategory;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.products.ListBrandsRs;

public class ProductSearchByBrandFragment extends BaseProductSearchFragment {

    private View view;
    /**
     * Labels for the filter buttons, in display order; each label is passed unchanged to the brand
     * adapter's filter.
     */
    String[] abc = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the first view, keeping the loaded brands and chosen filter.
        if (this.view != null) return this.view;

        this.view = createView(inflater, container, savedInstanceState, R.layout.product_search_brand);

        setHasOptionsMenu(true);
        getRecyclerView().setAdapter(brandsAdapter);
        getGridLayoutManger().setSpanCount(2);

        LinearLayout casts_linear_layout = view.findViewById(R.id.casts_container);
        for(int t = 0; t< abc.length; t++)
        {
            // Each label gets its own inflated column, added to the casts_container row.
            RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.clickable_column, null);
            final Button abcFilterBtn = item.findViewById(R.id.thumbnail_image);
            abcFilterBtn.setText(abc[t]);
            abcFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If a brand's results are showing, the tap returns to the brand grid, two per
                    // row and with no brand or category chosen, before filtering.
                    if (currentBrand != null){
                        currentBrand = null;
                        currentCategory = null;
                        getGridLayoutManger().setSpanCount(2);
                        getRecyclerView().setAdapter(brandsAdapter);
                        if (getRecyclerView().getItemDecorationCount() > 0) getRecyclerView().removeItemDecorationAt(0);
                        getRecyclerView().addItemDecoration(singleSpacingDecorator);
                    }
                    // The button's own label is the filter text, so "#" is passed as it is.
                    brandsAdapter.getFilter().filter(abcFilterBtn.getText().toString());
                }
            });
            casts_linear_layout.addView(item);
        }

        // Brands come from their own service call, not from a product listing.
        listBrands();

        return this.view;
    }

    private void listBrands() {
        TelsarelApp.getInstance().getProductService().listBrands(new BaseCallback<ListBrandsRs>(getActivity()) {
            @Override
            public void onSuccess(ListBrandsRs response) {
                brands.clear();
                brands.addAll(response.getBrands());
                brandsAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCategorySelected(ProductCategory category) {
        // The category was offered by a listing already filtered by the current brand, so
        // relisting keeps both filters.
        this.currentCategory = category;
        listProducts();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Redraws the brand rows once view state is restored.
        brandsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // The first back drops the category and relists the brand's products. The second returns
        // to the brand grid without a request, since the brand list is still held.
        if (this.currentCategory != null){
            this.currentCategory = null;
            listProducts();
            return false;
        }else if (this.currentBrand != null){
            this.currentBrand = null;
            getGridLayoutManger().setSpanCount(2);
            if (getRecyclerView().getItemDecorationCount() > 0) getRecyclerView().removeItemDecorationAt(0);
            getRecyclerView().addItemDecoration(singleSpacingDecorator);
            getRecyclerView().setItemAnimator(new DefaultItemAnimator());
            getRecyclerView().setAdapter(brandsAdapter);
            brandsAdapter.notifyDataSetChanged();
            return false;
        }
        // Nothing is chosen, so true lets the caller handle back.
        return true;
    }
}
