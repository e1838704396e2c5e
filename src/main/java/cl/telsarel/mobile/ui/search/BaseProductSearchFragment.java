/*
 * Shared base for the product search screens. It builds one RecyclerView that switches between
 * brand, category and product adapters, loads products from the product service in pages of ten,
 * and returns a chosen product item to the calling activity. listProducts is the hub: a brand tap,
 * a subclass or the scroll listener calls it, and its response decides which of the three lists to
 * show, offering brands or categories first while a listing spans more than one page. The filters,
 * the current page, the page total and the loading flag live in fields shared by the scroll
 * listener and the callbacks. createView must run before anything else, since it creates the
 * lists, adapters and refresh layout they all use.
 */
package cl.telsarel.mobile.ui.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.adapters.BrandsRecyclerAdapter;
import cl.telsarel.mobile.adapters.CategoryRecyclerAdapter;
import cl.telsarel.mobile.adapters.ProductRecyclerAdapter;
import cl.telsarel.mobile.models.Brand;
import cl.telsarel.mobile.models.Product;
import cl.telsarel.mobile.models.ProductCategory;
import cl.telsarel.mobile.models.ProductItem;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.products.ListRsDto;
import cl.telsarel.mobile.ui.pos.IPos;
import cl.telsarel.mobile.ui.products.ProductFeatureSelectDialog;
import cl.telsarel.mobile.ui.utils.SpacingItemDecoration;
import cl.telsarel.mobile.ui.utils.Tools;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses call createView from onCreateView with their own layout, which must contain views
 * with the ids swipeRefreshLayout and recycler_view. They choose the first adapter shown and
 * implement category selection and back handling.
 */
public abstract class BaseProductSearchFragment extends Fragment implements CategoryRecyclerAdapter.CategorySelectListener, ProductRecyclerAdapter.ProductSelectListener {
    /**
     * Rows per listing request. It is also the least item count before scroll paging starts, and
     * the divisor that turns the total count into pages.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Category filter of the last listing request, with 0 meaning none. The scroll listener reuses
     * it, together with brandId, to ask for the next page.
     */
    private int categoryId;
    private int brandId;
    SearchView searchView;
    List<ProductCategory> categoryList;
    /**
     * Two-column spacing used while products are shown; brand and category lists use
     * singleSpacingDecorator. The code keeps one of them attached at index 0 and swaps it when the
     * adapter changes.
     */
    protected SpacingItemDecoration productSpacingDecorator;
    protected ItemOffsetDecoration singleSpacingDecorator;
    /**
     * The category and brand the user picked, or null; listProducts() turns them into request
     * filters.
     */
    protected ProductCategory currentCategory;
    protected Brand currentBrand;
    /**
     * Total row count from the last listing response; it is overwritten on each success.
     */
    private int itemCount = 150;
    private RecyclerView recyclerView;
    /**
     * Pages of the listing on show, from its total count; 0 while no paged listing is shown.
     */
    private int totalPage;
    /**
     * Backing lists are shared with their adapters, so they are changed in place and then
     * notified.
     */
    List<Product> productList;
    protected CategoryRecyclerAdapter categoryAdapter;
    List<Brand> brands;
    protected BrandsRecyclerAdapter brandsAdapter;
    private ProductRecyclerAdapter productAdapter;
    /**
     * Stays null until createView runs.
     */
    SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * The product grid page last requested; a new listing starts again at its page 1.
     */
    private int currentPage = 1;
    /**
     * Set when a further page is requested and cleared when a listing response or failure
     * arrives, so scrolling doesn't fire duplicate page requests.
     */
    private boolean isLoading = false;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public GridLayoutManager getGridLayoutManger() {
        // The cast holds because createView installs a GridLayoutManager.
        return (GridLayoutManager) recyclerView.getLayoutManager();
    }

    public ProductRecyclerAdapter getProductAdapter() {
        return productAdapter;
    }

    public BrandsRecyclerAdapter getBrandsAdapter() {
        return brandsAdapter;
    }

    public CategoryRecyclerAdapter getCategoryAdapter() {
        return categoryAdapter;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public IPos getPos() {
        // Works only when the host activity is a MainActivity.
        return ((MainActivity) getActivity()).getPos();
    }

    /**
     * Creates every list and adapter for the screen. The grid starts with one column and the
     * single-item spacing, and the subclass sets the first adapter.
     */
    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resource){
        View view = inflater.inflate(resource, container, false);
        this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        this.brands = new ArrayList<>();
        this.productList = new ArrayList<>();
        this.categoryList = new ArrayList<>();
        this.productAdapter = new ProductRecyclerAdapter(getActivity(), productList, this);
        this.categoryAdapter = new CategoryRecyclerAdapter(getActivity(), this.categoryList, this);
        this.brandsAdapter = new BrandsRecyclerAdapter(getActivity(), brands, new BrandsRecyclerAdapter.ModelAdapterListener() {
            @Override
            public void onBrandSelected(Brand brand) {
                // A brand tap keeps any chosen category, so the listing is filtered by both and
                // restarts at page 1.
                currentBrand = brand;
                int categoryId = currentCategory != null ? currentCategory.getId() : 0;
                listProducts(brand.getId(), categoryId, 1);
            }
        });
        this.singleSpacingDecorator = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        this.productSpacingDecorator = new SpacingItemDecoration(2, Tools.dpToPx(getActivity(), 8), true);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        recyclerView.addItemDecoration(this.singleSpacingDecorator);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Loads the next page of products once the end of the product list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging applies only while products are shown; brand and category lists arrive
                // whole.
                if (recyclerView.getAdapter() != productAdapter) {
                    return;
                }
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // While totalPage is 0, before any listing or after a text search, isLastPage is
                // true and nothing loads.
                if (!isLoading() && !isLastPage()) {
                    // Fires when the last visible row reaches the end and at least one full page
                    // is present. Example: 10 items, first visible 6 and 4 visible gives 10 >= 10,
                    // so page 2 is requested.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= PAGE_SIZE) {
                        loadMoreItems();
                    }
                }
            }

            protected void loadMoreItems() {
                // Set before the request so that scroll events arriving while it is in flight skip
                // loading.
                isLoading = true;
                currentPage += 1;
                listProducts(brandId, categoryId, currentPage);
            }

            public boolean isLastPage() {
                return currentPage >= totalPage;
            }

            public boolean isLoading() {
                return isLoading;
            }
        });
        return view;
    }

    /**
     * Stores the filters and page for later paging, then requests PAGE_SIZE rows from offset
     * (currentPage - 1) * PAGE_SIZE, so page 3 starts at row 20. The response decides which list
     * is shown.
     */
    void listProducts(final int brandId, final int categoryId, int currentPage) {
        this.brandId = brandId;
        this.categoryId = categoryId;
        this.currentPage = currentPage;
        this.swipeRefreshLayout.setRefreshing(true);
        TelsarelApp.getInstance().getProductService().list(
                null,
                categoryId,
                brandId,
                "",
                0, (currentPage - 1) * PAGE_SIZE,
                PAGE_SIZE, new BaseCallback<ListRsDto>(getActivity()) {
                    @Override
                    public void onSuccess(ListRsDto response) {
                        isLoading = false;
                        itemCount = response.getTotalCount();
                        // Ceiling division: 23 items give (23 + 9) / 10 = 3 pages, and 20 items
                        // give 2.
                        totalPage = (itemCount + PAGE_SIZE - 1) / PAGE_SIZE;
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        // With more than one page and no brand chosen, the brands in the result
                        // are offered to narrow the listing. A brand tap relists with that brand's
                        // id, so this branch is skipped next time.
                        if (itemCount > PAGE_SIZE && brandId == 0 && response.getBrands() != null && response.getBrands().size() > 0) {
                            recyclerView.setAdapter(brandsAdapter);
                            // Replaces the decoration at index 0 so spacing is never added twice.
                            if (getRecyclerView().getItemDecorationCount() > 0) {
                                getRecyclerView().removeItemDecorationAt(0);
                            }
                            recyclerView.addItemDecoration(singleSpacingDecorator);
                            brands.clear();
                            brands.addAll(response.getBrands());
                            brandsAdapter.notifyDataSetChanged();
                            if (layoutManager.getSpanCount() != 2) {
                                layoutManager.setSpanCount(2);
                            }
                        } else if (itemCount > PAGE_SIZE && categoryId == 0 && response.getCategories() != null && response.getCategories().size() > 0) {
                            recyclerView.setAdapter(categoryAdapter);
                            if (getRecyclerView().getItemDecorationCount() > 0) {
                                getRecyclerView().removeItemDecorationAt(0);
                            }
                            recyclerView.addItemDecoration(singleSpacingDecorator);
                            categoryList.clear();
                            categoryList.addAll(response.getCategories());
                            categoryAdapter.notifyDataSetChanged();
                            if (layoutManager.getSpanCount() != 1) {
                                layoutManager.setSpanCount(1);
                            }
                        } else {
                            // Products are shown when the result fits one page, both filters are
                            // set, or nothing came back to narrow by.
                            if (layoutManager.getSpanCount() != 2) {
                                layoutManager.setSpanCount(2);
                            }
                            // Page 1 replaces the list and sets up the product grid; later pages
                            // only append.
                            if (currentPage == 1) {
                                if (getRecyclerView().getItemDecorationCount() > 0)
                                    getRecyclerView().removeItemDecorationAt(0);
                                recyclerView.addItemDecoration(productSpacingDecorator);
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setNestedScrollingEnabled(false);
                                recyclerView.setAdapter(productAdapter);
                                productList.clear();
                            }
                            productList.addAll(response.getProducts());
                            productAdapter.notifyDataSetChanged();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(String message, Throwable caught) {
                        // The failed page is asked for again on the next scroll.
                        isLoading = false;
                        // Uses the requested page, not the field, so a failed page 3 leaves the
                        // field at 2.
                        BaseProductSearchFragment.this.currentPage = currentPage - 1;
                        swipeRefreshLayout.setRefreshing(false);
                        super.onFailure(message, caught);
                    }
                });
    }

    @Override
    public void onProductSelected(Product product, int index) {
        // Only an index of 0 adds the product; other values are ignored.
        if (index == 0) {
            onAddProduct(product);
        }
    }

    /**
     * Resolves the concrete item for the product and returns it as JSON under "productItem" with
     * RESULT_OK, then finishes the activity. The lookup also sends the sale type (the store channel
     * when none is set, as in the POS) and facility from the current app settings.
     */
    private void onAddProduct(final Product product) {
        // Products needing a color and size choice go through the dialog, and the lookup runs on
        // its OK button with the picked ids.
        if (product.requiresFeatureSelect()){
            final ProductFeatureSelectDialog dialog = new ProductFeatureSelectDialog(getActivity());
            dialog.showDialog(product);
            dialog.onOk(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    TelsarelApp.getInstance().getProductService().findProductItem(product.getId(),
                            dialog.getColorId(),
                            dialog.getSizeId(),
                            TelsarelApp.getInstance().getSaleSettings().getSaleType() != null ? TelsarelApp.getInstance().getSaleSettings().getSaleType().getId() : SaleType.Store,
                            TelsarelApp.getInstance().getContext().getFacility().getId(),
                            new BaseCallback<ProductItem>(getActivity()) {
                                @Override
                                public void onSuccess(ProductItem productItem) {
                                    // The reply can arrive after the fragment is detached, when
                                    // getActivity() would be null; in that case nothing is
                                    // returned.
                                    if (!isAdded()) return;
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("productItem", productItem.toJson());
                                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                    getActivity().finish();
                                }
                            });
                }
            });
        }else{
            // Without the dialog, the first color and first size are used, or 0 when the product
            // has none.
            int colorId = 0, sizeId = 0;
            if (product.hasColors()) colorId = product.getColors().get(0).getId();
            if (product.hasSizes()) sizeId = product.getSizes().get(0).getId();
            TelsarelApp.getInstance().getProductService().findProductItem(product.getId(),
                    colorId,
                    sizeId,
                    TelsarelApp.getInstance().getSaleSettings().getSaleType() != null ? TelsarelApp.getInstance().getSaleSettings().getSaleType().getId() : SaleType.Store,
                    TelsarelApp.getInstance().getContext().getFacility().getId(),
                    new BaseCallback<ProductItem>(getActivity()) {
                        @Override
                        public void onSuccess(ProductItem productItem) {
                            if (!isAdded()) return;
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("productItem", productItem.toJson());
                            getActivity().setResult(Activity.RESULT_OK, returnIntent);
                            getActivity().finish();
                        }
                    });
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first stops the menu from keeping earlier items, so only the inflated search
        // menu shows.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        // Binds the search view to the searchable configuration of the host activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the default submit handling to the SearchView.
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searches on every change, so results update while typing; search drops texts
                // shorter than three characters.
                search(newText);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Searches by text alone, with no brand or category filter. It shows up to 50 matches from the
     * first row in the two-column grid, replacing the current products.
     */
    private void search(String query) {
        // Shorter queries make no request and leave the list as it is.
        if (query != null && !query.isEmpty() && query.length() >= 3) {
            TelsarelApp.getInstance().getProductService().list(null, 0, 0, query, 0, 0, 50, new BaseCallback<ListRsDto>(getActivity()) {
                @Override
                public void onSuccess(ListRsDto response) {
                    // Scroll paging stops until a listing is loaded again.
                    totalPage = 0;
                    productList.clear();
                    productList.addAll(response.getProducts());
                    // The grid is rebuilt only when another list is on show; otherwise the product
                    // adapter just gets the new rows.
                    if (recyclerView.getAdapter() != productAdapter) {
                        if (getRecyclerView().getItemDecorationCount() > 0) {
                            getRecyclerView().removeItemDecorationAt(0);
                        }
                        recyclerView.addItemDecoration(productSpacingDecorator);
                        recyclerView.setAdapter(productAdapter);
                        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                        lm.setSpanCount(2);
                    }
                    productAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Relists from page 1 with the picked category and brand, using 0 for either when none is
     * picked.
     */
    protected void listProducts() {
        int categoryId = currentCategory != null ? currentCategory.getId() : 0;
        int brandId = currentBrand != null ? currentBrand.getId() : 0;
        listProducts(brandId, categoryId, 1);
    }

    /**
     * Returns true when there is no level left to step back from, and false when the fragment went
     * back itself.
     */
    public abstract boolean onBackPressed();
}
