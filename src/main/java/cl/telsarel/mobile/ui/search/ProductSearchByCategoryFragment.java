/*
 * Product search that walks the category tree. The root's children are loaded on creation; a
 * non-leaf category shows its children in one column, and a leaf switches to the two-column
 * product listing from the base class. Back climbs through each category's parent until the root,
 * with id 0, or no category is reached. The view is built once and reused.
 */
package cl.telsarel.mobile.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.ProductCategory;
import cl.telsarel.mobile.rpc.BaseCallback;

public class ProductSearchByCategoryFragment extends BaseProductSearchFragment {

    private View view;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the first view, keeping the current level of the tree.
        if (this.view != null) return this.view;
        this.view = createView(inflater, container, savedInstanceState, R.layout.product_search_category);
        setHasOptionsMenu(true);
        this.getSwipeRefreshLayout().setRefreshing(false);
        this.swipeRefreshLayout.setRefreshing(true);
        TelsarelApp.getInstance().getProductService().listCategories(new BaseCallback<ProductCategory>(getContext()){
            @Override
            public void onSuccess(ProductCategory response) {
                swipeRefreshLayout.setRefreshing(false);
                // The list starts empty, so appending leaves just the root's children; the root
                // itself isn't shown.
                categoryList.addAll(response.getChildren());
                categoryAdapter.notifyDataSetChanged();
            }
        });
        getRecyclerView().setAdapter(categoryAdapter);
        return this.view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCategorySelected(ProductCategory category) {
        this.currentCategory = category;
        // A leaf can't be narrowed further, so its products are listed; with more than one page,
        // the base listing may still offer brands first.
        if (category.isLeaf()){
            getRecyclerView().setAdapter(getProductAdapter());
            getProductAdapter().notifyDataSetChanged();
            ((GridLayoutManager)getRecyclerView().getLayoutManager()).setSpanCount(2);
            getRecyclerView().removeItemDecoration(singleSpacingDecorator);
            getRecyclerView().addItemDecoration(productSpacingDecorator);
            listProducts();
        }else{
            getGridLayoutManger().setSpanCount(1);
            if (getRecyclerView().getItemDecorationCount() > 0) getRecyclerView().removeItemDecorationAt(0);
            getRecyclerView().addItemDecoration(singleSpacingDecorator);
            getRecyclerView().setItemAnimator(new DefaultItemAnimator());
            getRecyclerView().setAdapter(categoryAdapter);
            // Replaces the shown categories with this category's children, so the list holds a
            // single level.
            categoryList.clear();
            categoryList.addAll(category.getChildren());
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        // With no category, or at the root, true lets the caller handle back.
        if (this.currentCategory == null || this.currentCategory.getId() == 0) return true;
        // A brand picked from the listing is dropped first and the category's products reloaded.
        // Otherwise the parent is selected, which lists the current category with its siblings.
        if (this.currentBrand != null){
            this.currentBrand = null;
            listProducts();
        }else {
            onCategorySelected(this.currentCategory.getParent());
        }
        return false;
    }
}
