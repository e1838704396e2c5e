/*
 * Asks for the next page when a linear list is scrolled to its last item. Subclasses supply
 * loadMoreItems and report the loading and last-page state, and that state gates every request.
 */
package cl.telsarel.mobile.ui.pos.sales;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SalesPaginationListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    /**
     * Minimum number of loaded items before more pages are requested.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Supporting only LinearLayoutManager for now.
     *
     * @param layoutManager
     */
    public SalesPaginationListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLoading();

    public abstract boolean isLastPage();


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // No request is made while a load is running or after the last page, so repeated scroll
        // events don't start duplicate loads.
        if (!isLoading() && !isLastPage()) {
            // This fires when the last visible position reaches the end: for example, 10 visible
            // rows from position 40 of 50 items give 50 >= 50. A first position of -1 (nothing
            // visible) or a list shorter than PAGE_SIZE never loads more.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= PAGE_SIZE) {
                loadMoreItems();
            }
        }
    }

    public static final int PAGE_START = 1;
}
