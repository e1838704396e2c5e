/*
 * Lets the user search images by a word, tick several in a three-column grid, and return them to
 * the hosting activity. The starting word comes from the constructor or the "sword" argument, and
 * onCreateOptionsMenu puts it into the search view and submits it. That calls search, which fills
 * lines from the product service and refreshes the adapter. Ticked images collect in selected,
 * which the adapter and the accept menu item share. Accept downloads each selected image through
 * the product service and, once all responses are in, returns them and finishes the activity.
 */
package cl.telsarel.mobile.ui.products;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.products.DownloadImageFromUrlRs;
import cl.telsarel.mobile.services.dtos.products.SearchImageRs;
import cl.telsarel.mobile.services.dtos.products.SearchImage_Image;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageSearchFragment extends Fragment {

    View view;
    RecyclerView recyclerView;
    /**
     * Backing list of the adapter, holding the results of the last successful search; each new
     * result set replaces it entirely.
     */
    ArrayList<SearchImage_Image> lines;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private SearchView searchView;
    private SearchManager searchManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Word submitted automatically when the options menu is built.
     */
    private String sword;
    /**
     * Ticked images, matched with contains/remove, so the equals of SearchImage_Image decides
     * identity. A new search clears only lines, so images ticked under an earlier query are still
     * downloaded on accept.
     */
    ArrayList<SearchImage_Image> selected = new ArrayList<>();

    /**
     * For the framework, which recreates the fragment this way; onCreate then reads the word back
     * from the arguments.
     */
    public ImageSearchFragment() {
    }

    /**
     * The word goes into both the field and the arguments, so a copy rebuilt by the framework
     * through the empty constructor still gets it.
     */
    public ImageSearchFragment(String sword) {
        this.sword = sword;
        Bundle args = new Bundle();
        args.putString("sword", sword);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is null only after the empty constructor, so the arguments are read only in
        // that case.
        if (sword == null) sword = getArguments().getString("sword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_image_search, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The swipe gesture is off; the layout serves only as a busy indicator driven by
        // setRefreshing.
        swipeRefreshLayout.setEnabled(false);
        // Required for onCreateOptionsMenu to run, and that is where the first search is started.
        setHasOptionsMenu(true);
        iniComponent();
        return view;
    }

    private void iniComponent() {
        recyclerView =  view.findViewById(R.id.image_recycler_view);
        lines = new ArrayList<>();
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_image_item, parent, false);

                final RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(view) {
                };

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SearchImage_Image image = lines.get(vh.getAdapterPosition());
                    }
                });

                return vh;
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                final SearchImage_Image item = lines.get(position);

                final TextView view = holder.itemView.findViewById(R.id.title);
                ImageView imageView = holder.itemView.findViewById(R.id.image);
                final CheckBox cb = holder.itemView.findViewById(R.id.select_cb);
                // Row views are recycled, so the box is reset from selected on every bind instead
                // of keeping a stale state.
                cb.setChecked(selected.contains(item));
                // A click listener rather than a change listener, so the setChecked call above
                // does not add or remove items.
                cb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(cb.isChecked()) {
                                        selected.add(item);
                                    } else {
                                        selected.remove(item);
                                    }
                                }
                            }
                );
                // Shows the size, for example "640x480".
                view.setText( item.getWidth() +"x" + item.getHeight() );
                // Loads asynchronously with a placeholder, and scales and centre-crops each image
                // to 250 by 250 to fill its cell.
                Picasso.with(getContext())
                        .load( item.getImageUrl() )
                        .placeholder(R.drawable.ic_loading)
                        .resize(250, 250)
                        .centerCrop()
                        .into(imageView);

            }

            @Override
            public int getItemCount() {
                return lines.size();
            }
        };

        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items already in the menu so that only the image_search entries show.
        menu.clear();
        inflater.inflate(R.menu.image_search, menu);

        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false keeps the SearchView's default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        item.expandActionView();
        // Submitting here triggers onQueryTextSubmit, so the screen opens already searching for
        // sword.
        searchView.setQuery(sword, true);

        // Aceptar
        menu.findItem(R.id.accept).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem clickedItem) {
                // With nothing ticked, accept does nothing.
                if (selected.size() > 0) {
                    final ArrayList<DownloadImageFromUrlRs> downloadImages = new ArrayList<>();
                    // Downloads run in parallel, and the callback that completes them all ends the
                    // screen.
                    final int count = selected.size();
                    swipeRefreshLayout.setRefreshing(true);
                    for (final SearchImage_Image s : selected) {
                        TelsarelApp.getInstance().getProductService().downloadImageFromUrl(s.getImageUrl(), 150, new BaseCallback<DownloadImageFromUrlRs>(getActivity()) {
                            @Override
                            public void onSuccess(DownloadImageFromUrlRs rs) {
                                // A response that arrives after the fragment is detached is
                                // ignored, because getActivity would then be null.
                                if (!isAdded()) return;
                                downloadImages.add(rs);
                                // Return the result once every selected image has been downloaded
                                if (downloadImages.size() == count) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    Intent i = new Intent();
                                    // The caller receives every response as a JSON array under
                                    // "images", with RESULT_OK.
                                    i.putExtra("images", new Gson().toJson(downloadImages));
                                    getActivity().setResult(Activity.RESULT_OK, i);
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(String message, Throwable e) {
                                swipeRefreshLayout.setRefreshing(false);
                                // Stops the indicator, then defers to BaseCallback's failure
                                // handling.
                                super.onFailure(message, e);
                            }
                        });
                    }
                }
                // Returning false leaves further handling of the item to the framework.
                return false;
            }
        });
    }

    private void search(String s) {
        // Queries shorter than three characters are ignored: "ab" does nothing, while "abc"
        // searches.
        if (s != null && !s.isEmpty() && s.length() >= 3) {
            swipeRefreshLayout.setRefreshing(true);
            TelsarelApp.getInstance().getProductService().searchImage(s, 0, 50, new BaseCallback<SearchImageRs>(getActivity()) {
                @Override
                public void onSuccess(SearchImageRs rs) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Replaces the previous results; selected is left untouched.
                    lines.clear();
                    lines.addAll(rs.getImages());
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

}
