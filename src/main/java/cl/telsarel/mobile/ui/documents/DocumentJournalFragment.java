/*
 * Lists the journal entries of one invoice in a single-column list. The invoice id comes from the
 * fragment arguments, and reload asks the guias service for the journal, replacing the shared
 * entries list that the anonymous adapter reads from. Entries whose reason starts with "CONTEO"
 * show a tappable icon that opens CountActivity for that count.
 */
package cl.telsarel.mobile.ui.documents;

import android.content.Intent;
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
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.activities.CountActivity;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.guias.ListInvoiceJournalRs;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.List;

public class DocumentJournalFragment extends Fragment {

  private View view;
  private RecyclerView recyclerView;
  private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
  /**
   * Read by the adapter and refilled only by reload, which clears it and adds the response
   * entries.
   */
  private List<ListInvoiceJournalRs.Entry> entries = new ArrayList<>();
  private int invoiceId;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.document_journal_layout, container, false);
    setHasOptionsMenu(true);
    initRecycler();

    // Falls back to 0 when the argument is missing; getArguments must not be null here.
    invoiceId = getArguments().getInt("invoiceId", 0);

    // Called after initRecycler, so the adapter already exists when the callback invokes
    // notifyDataSetChanged.
    reload();

    return view;
  }

  public void initRecycler() {
    recyclerView = view.findViewById(R.id.journal_recycler_view);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_journal_item_layout, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
      }

      @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ListInvoiceJournalRs.Entry entry = entries.get(position);

        TextView reason = holder.itemView.findViewById(R.id.journal_reason);
        TextView comment = holder.itemView.findViewById(R.id.journal_comment);
        TextView date = holder.itemView.findViewById(R.id.journal_date);
        ImageView state = holder.itemView.findViewById(R.id.state);

        reason.setText(entry.reason);
        comment.setText(entry.comment);
        date.setText(entry.date + " • " + entry.username);

        // For example, a reason such as "CONTEO 12" makes the icon visible and tappable with that
        // entry's takeCountId, while any other reason hides it.
        if (entry.reason.startsWith("CONTEO")) {
          state.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              onViewCount(entry.takeCountId);
            }
          });

          state.setVisibility(View.VISIBLE);
        } else {
          // Rows are recycled, so the icon must be hidden again here or it would remain from an
          // earlier "CONTEO" row.
          state.setVisibility(View.GONE);
        }
      }

      @Override public int getItemCount() {
        return entries.size();
      }
    };

    recyclerView.setAdapter(adapter);
  }

  private void onViewCount(int countId) {
    Intent intent = new Intent(getActivity(), CountActivity.class);
    intent.putExtra("inventoryCountId", countId);
    intent.putExtra("invoiceId", invoiceId);
    // Started from the activity, so request code 108 is delivered to the activity's
    // onActivityResult, not this fragment's. The invoice id goes along with the count id.
    getActivity().startActivityForResult(intent, 108);
  }

  public void reload() {
    TelsarelApp.getInstance().getGuiasService().listInvoiceJournal(invoiceId, new BaseCallback<ListInvoiceJournalRs>(getActivity()) {
      @Override public void onSuccess(ListInvoiceJournalRs response) {
        // Clearing first makes repeated reloads show each entry once instead of appending
        // duplicates.
        entries.clear();
        entries.addAll(response.entries);
        adapter.notifyDataSetChanged();
      }
    });
  }
}
