/*
 * Lets the user find a party by typing in the toolbar search view and pick one for the current
 * sale, or create a new one. Query text from the search view goes to search, which asks the party
 * service once the text has at least three characters, replaces the shared mLines list with the
 * result and tells the recycler's adapter to redraw. Tapping a row passes that party to the host
 * activity as a PartySelectListener. The add button opens AddPartyActivity, and a party returned
 * from it becomes the sale's client before navigating up. The host activity must be a MainActivity
 * that also implements PartySelectListener, since both casts depend on it.
 */
package cl.telsarel.mobile.ui.parties;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.AddPartyActivity;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.listeners.PartySelectListener;
import cl.telsarel.mobile.models.Party;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.party.SearchRs;
import cl.telsarel.mobile.ui.pos.IPos;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;
import cl.telsarel.mobile.utilities.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PartySearchFragment extends Fragment {

    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter; search and refresh change its contents in place, so the
     * adapter keeps reading the same list object.
     */
    private List<Party> mLines;
    private SearchManager searchManager;
    private SearchView searchView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * Looked up in onCreateView; search and the refresh listener stop its spinner.
     */
    SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Casts the host activity to MainActivity to reach the sale being built, so hosting this
     * fragment in any other activity throws ClassCastException.
     */
    public IPos getPos() {
        return ((MainActivity)this.getActivity()).getPos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.party_search, container, false);
        // Without this, onCreateOptionsMenu never runs and no search view is installed to drive
        // queries.
        setHasOptionsMenu(true);
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        // Must run before any search result arrives, since search writes into mLines and notifies
        // mAdapter, both created here.
        initRecycler(root);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        FloatingActionButton addFab = root.findViewById(R.id.add_party_fab);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddPartyActivity.class);
                // Request code 102 is the one onActivityResult checks before accepting the new
                // party.
                startActivityForResult(intent, 102);
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Check which request we're responding to
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // The new party arrives as JSON in the "party" extra and is rebuilt with Gson;
            // cancelled results and other request codes are ignored.
            String partyJson = intent.getStringExtra("party");
            Party newParty = new Gson().fromJson(partyJson, Party.class);
            // Setting it as client and navigating up skips the search, so the created party is
            // used directly.
            this.getPos().setClient(newParty);
            NavHostFragment.findNavController(this).navigateUp();
        }
    }


    private void initRecycler(final View v) {


        mRecyclerView = v.findViewById(R.id.party_recycler_view);

        mLines = new ArrayList<>();


        // The adapter reads mLines directly and uses no holder class, so each bind finds the row's
        // views by id.
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
                View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.party_item_layout, parent, false);
                // Empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                final RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(view) { };

                view.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so one listener per view
                        // stays correct after the view is rebound to another row.
                        Party party = mLines.get(vh.getAdapterPosition());
                        ((PartySelectListener)getActivity()).onPartySelected(party);
                    }
                });

                return vh;
            }


            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Party party = mLines.get(position);
                TextView nameTxt = holder.itemView.findViewById(R.id.party_name);
                TextView emailrut = holder.itemView.findViewById(R.id.party_email_rut);
                ImageView image = holder.itemView.findViewById(R.id.party_icon);

                nameTxt.setText(party.getName());
                // Organizations show their RUT and the layout's place icon; every other type shows
                // its email and the user icon.
                if("ORGANIZATION".equals(party.getType())) {
                    image.setImageResource(android.R.drawable.ic_menu_myplaces);
                    emailrut.setText(party.getRut());
                }
                else {
                    image.setImageResource(R.drawable.ic_user);
                    emailrut.setText(party.getEmail());
                }
            }

            @Override
            public int getItemCount() {
                return mLines.size();
            }
        };



        mRecyclerView.setAdapter(mAdapter);

        // A span count of 1 lays the rows out as a single-column list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Installs a pull-to-refresh listener that empties mLines and, 1500 ms later on the UI
     * thread's handler, stops the spinner, also showing the no-internet toast when Utils reports
     * no network.
     */
    private void onRefresh()  {
        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mLines.clear();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isOnline = Utils.isNetworkAvailable(getActivity());
                            if (isOnline) {
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }, 1500);
                }
            }
        );

    }

    private void search(String newText) {
        // Null, empty or shorter queries send no request and leave the current results, e.g. "ab"
        // keeps the last list while "abc" searches.
        if (newText != null && !newText.isEmpty() && newText.length() >= 3) {
            TelsarelApp.getInstance().getPartyService().search(newText, new BaseCallback<SearchRs>(getActivity()) {
                @Override
                public void onSuccess(SearchRs rs) {
                    // A request is sent on every keystroke past three characters, and each
                    // response replaces the whole list, so the last response to arrive is what is
                    // shown.
                    mLines.clear();
                    mLines.addAll(rs.getClients());
                    mAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Drops items contributed by the activity so only the search menu remains.
        menu.clear();
        menuInflater.inflate(R.menu.search, menu);
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        // Ties the search view to the activity's searchable configuration from SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the expanded field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both submit and every text change call search; returning false leaves the SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                search(query);
                return false;
            }
        });

        // Expanding at once opens the search field together with the screen.
        menu.findItem(R.id.search).expandActionView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shows the field expanded rather than as an icon and focuses it; searchView is already
        // set because the framework calls onCreateOptionsMenu before this.
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

    }
}
