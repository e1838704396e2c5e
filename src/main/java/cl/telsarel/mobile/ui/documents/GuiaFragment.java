/*
 * Shows one guia document: a header with its party, number, state, total, date and optional origin
 * and destination, plus its items with prices and images. onCreateView starts an asynchronous load
 * through the guias service, and the callback fills the header, sets the action bar title, refills
 * the entries list read by the adapter and rebuilds the host's menu. getGuia and setStatus give
 * the host access to the loaded guia, which stays null until that callback runs.
 */
package cl.telsarel.mobile.ui.documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.Guia;
import cl.telsarel.mobile.models.GuiaItem;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.utilities.FormatUtil;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;
import cl.telsarel.mobile.utilities.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GuiaFragment extends Fragment {

  private View view;
  private RecyclerView recyclerView;
  private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
  private List<GuiaItem> entries = new ArrayList<>();
  private TextView dateTxt;
  private TextView docNumTxt;
  private TextView partyTxt;
  private TextView stateTxt;
  private TextView totalTxt;
  private TextView destTxt;
  private TextView originTxt;
  private int invoiceId;
  /**
   * Null until the find callback runs, so getGuia may return null and setStatus needs a completed
   * load.
   */
  private Guia guia;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.document_layout, container, false);
    initRecycler();

    docNumTxt = view.findViewById(R.id.document_number);
    partyTxt = view.findViewById(R.id.document_party);
    destTxt = view.findViewById(R.id.destination);
    originTxt = view.findViewById(R.id.origin);
    stateTxt = view.findViewById(R.id.document_state);
    dateTxt = view.findViewById(R.id.document_date);
    totalTxt = view.findViewById(R.id.document_total);
    // When the argument is missing, it falls back to the fixed id 3495500.
    invoiceId = getArguments().getInt("invoiceId", 3495500);

    TelsarelApp.getInstance().getGuiasService().find(invoiceId, new BaseCallback<Guia>(getActivity()) {
      @Override public void onSuccess(Guia g) {
        // The response can arrive after the fragment has left its activity; in that case
        // getActivity would be null, so the callback stops here.
        if (!isAdded()) return;
        guia = g;
        partyTxt.setText(guia.receivedBy.getName());
        docNumTxt.setText("Guia N\u00b0" + guia.number);
        stateTxt.setText(guia.status);
        totalTxt.setText(FormatUtil.fmtMoney(guia.total));
        dateTxt.setText(Utils.formatDate(guia.date, "dd/MM/yy"));

        // An empty origin or destination hides its label rather than showing a bare prefix; a null
        // value would throw here.
        if (!guia.destination.equals("")) {
          destTxt.setText("Destino: " + guia.destination);
        } else {
          destTxt.setVisibility(View.GONE);
        }

        if (!guia.origin.equals("")) {
          originTxt.setText("Origen: " + guia.origin);
        } else {
          originTxt.setVisibility(View.GONE);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Guia N\u00b0" + g.number);
        // The items replace those of an earlier load, so a view built again lists them once.
        entries.clear();
        entries.addAll(g.items);
        adapter.notifyDataSetChanged();
        // The host's menu is rebuilt here, so it can reflect the loaded guia and its status.
        getActivity().invalidateOptionsMenu();
      }
    });

    return view;
  }

  public Guia getGuia() {
    // Returns null until the load finishes.
    return guia;
  }

  public void initRecycler() {
    recyclerView = view.findViewById(R.id.items_recycler_view);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item_layout, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
      }

      @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GuiaItem entry = entries.get(position);

        TextView productName = holder.itemView.findViewById(R.id.product_name);
        TextView price = holder.itemView.findViewById(R.id.price);
        ImageView image = holder.itemView.findViewById(R.id.product_image);

        productName.setText(entry.fullName);
        price.setText(FormatUtil.fmtMoney(entry.price));
        // The image URL is the domain base URL followed by the item's image path; a placeholder
        // shows while loading, and the image is cropped to 100 by 100.
        Picasso.with(getContext()).load(TelsarelApp.getInstance().getDomain().getBaseUrl() + entry.image).placeholder(R.drawable.ic_loading).resize(100, 100).centerCrop().into(image);
      }

      @Override public int getItemCount() {
        return entries.size();
      }
    };

    recyclerView.setAdapter(adapter);
  }

  /**
   * Changes the label and guia.status, and rebuilds the host's menu from the new status. stateTxt
   * is assigned in onCreateView, so this must not be called before the view exists.
   */
  public void setStatus(String status) {
    stateTxt.setText(status);
    guia.status = status;
    getActivity().invalidateOptionsMenu();
  }
}
