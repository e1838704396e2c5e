/*
 * Keeps an in-memory, newest-first log of scanned barcodes and whether each one matched a product.
 * register stamps an entry with the current time, inserts it at position 0 and refreshes the list.
 * The inline adapter shows each entry's barcode, a check or cross icon, and the time. Entries live
 * only in this fragment instance and are lost with it.
 */
package cl.telsarel.mobile.ui.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;
import cl.telsarel.mobile.utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CountHistoryFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    /**
     * Shared by the adapter and register; index 0 always holds the latest scan.
     */
    private List<Entry> entries = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the count screen layout for its recycler view.
        this.view = inflater.inflate(R.layout.count_layout, container, false);
        this.setHasOptionsMenu(true);

        this.initRecycler();

        return this.view;
    }

    public void initRecycler() {
        this.recyclerView = view.findViewById(R.id.count_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        this.adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.count_history_item, parent, false);
                // An anonymous ViewHolder is enough because child views are looked up on every
                // bind.
                return new RecyclerView.ViewHolder(view){};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Entry e = entries.get(position );

                TextView barcodeTxt = holder.itemView.findViewById(R.id.count_barcode);
                TextView dateTxt = holder.itemView.findViewById(R.id.count_date);
                ImageView imgState = holder.itemView.findViewById(R.id.state);

                if(e.getFound() ) imgState.setImageResource(R.drawable.ic_check_circle);
                else imgState.setImageResource(R.drawable.ic_close_circle);
                barcodeTxt.setText(e.getBarcode());
                // Shows day and month with time to the second, without the year.
                dateTxt.setText(Utils.formatDate(e.getTimestamp(), "dd/MM HH:mm:ss"));
            }

            @Override
            public int getItemCount() {
                return entries.size();
            }
        };

        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Must run after onCreateView, because it notifies the adapter created in initRecycler.
     * Inserting at 0 keeps the newest scan at the top.
     */
    public void register(String barcode, boolean found) {
        Entry e = new Entry();
        e.setBarcode(barcode);
        e.setTimestamp(new Date());
        e.setFound(found);
        this.entries.add(0, e);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so each Entry keeps a reference to its fragment.
     */
    public class Entry {
        Date timestamp;
        String barcode;
        private boolean found;

        public Date getTimestamp() { return this.timestamp; }

        public void setTimestamp(Date timestamp) {
            this.timestamp = timestamp;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setFound(boolean found) {
            this.found = found;
        }

        public boolean getFound() {
            return this.found;
        }
    }
}
