/*
 * Runs a barcode count over a list of product items and saves it as an inventory count. The
 * constructor values pick one of three sources for the list: an existing count by id, a guia by
 * id, or an inventory query by criteria. processResult fills the items list shown by the adapter
 * and builds barcodeMap, and onBarcodeScanned looks scans up in that map. A hit moves the item to
 * the top and raises its counted value. Saving asks for a comment, posts each item's expected and
 * counted quantities with status 2 or 3, then returns the new count id to the activity and
 * finishes it.
 */
package cl.telsarel.mobile.ui.inventory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.adapters.CountRecyclerAdapter;
import cl.telsarel.mobile.models.Guia;
import cl.telsarel.mobile.models.GuiaItem;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.InventoryService;
import cl.telsarel.mobile.services.dtos.guias.TakeInventoryRq;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CountRecyclerAdapter adapter;

    private View view;
    ViewPager viewPager;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<GuiaItem> items = new ArrayList<>();
    /**
     * Keys are each item's product item id as a string and its cleaned first barcode, all pointing
     * at the item. The first item stored under a key keeps it.
     */
    private HashMap<String, GuiaItem> barcodeMap = new HashMap<>();
    private int guiaId;
    private String description;
    private InventoryService.InventoryRq criteria;
    /**
     * Null until findInventoryCount returns. The options menu reads its status, and saving reads
     * its id.
     */
    private InventoryService.FindInventoryCountRs inventoryCount;
    /**
     * A value greater than zero reopens an existing count; zero starts a new count.
     */
    private int inventoryCountId;

    private ToneGenerator toneG;

    public CountFragment() {
    }

    /**
     * Keeps the values in fields for immediate use and also in the arguments bundle. A recreated
     * instance goes through the empty constructor and restores them in onCreate.
     */
    public CountFragment(int guiaId, int inventoryCountId, InventoryService.InventoryRq criteria, String description) {
        this.guiaId = guiaId;
        this.inventoryCountId = inventoryCountId;
        this.criteria = criteria;
        this.description = description;
        Bundle args = new Bundle();
        args.putInt("invoiceId", guiaId);
        args.putInt("inventoryCountId", inventoryCountId);
        args.putSerializable("criteria", criteria);
        args.putString("description", description);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreated has only its arguments.
        if (guiaId == 0 && inventoryCountId == 0 && criteria == null && getArguments() != null) {
            guiaId = getArguments().getInt("invoiceId");
            inventoryCountId = getArguments().getInt("inventoryCountId");
            criteria = (InventoryService.InventoryRq) getArguments().getSerializable("criteria");
            description = getArguments().getString("description");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.count_layout, container, false);
        this.setHasOptionsMenu(true);

        this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setEnabled(false);
        this.initRecycler();
        // One tone generator plays every scan's tone; it is released with the view.
        this.toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

        // The source is chosen in this order: a count id wins over a guia id, and criteria are
        // used only when both are zero.
        if(this.inventoryCountId > 0 ) {
            this.swipeRefreshLayout.setRefreshing(true);
            TelsarelApp.getInstance().getInventoryService().findInventoryCount(this.inventoryCountId, new BaseCallback<InventoryService.FindInventoryCountRs>(this.getContext()) {
                @Override
                public void onSuccess(InventoryService.FindInventoryCountRs rs) {
                    // Responses can arrive after the fragment is detached; returning early avoids
                    // touching views or a missing activity.
                    if (!isAdded()) return;
                    inventoryCount = rs;
                    // The stored count's criteria replace the ones passed in, so a later save
                    // sends the stored facility and filters.
                    criteria = rs.criteria;
                    swipeRefreshLayout.setRefreshing(false);
                    processResult(rs.items);
                    // Rebuilds the menu now that inventoryCount is known, because its status
                    // decides whether the save actions appear.
                    getActivity().invalidateOptionsMenu();
                }
            });
        } else if(this.guiaId > 0 ) {
            this.swipeRefreshLayout.setRefreshing(true);
            TelsarelApp.getInstance().getGuiasService().find(this.guiaId, new BaseCallback<Guia>(this.getContext()) {
                @Override
                public void onSuccess(Guia guia) {
                    if (!isAdded()) return;
                    swipeRefreshLayout.setRefreshing(false);
                    processResult(guia.items);
                }
            });
        } else {
            // The indicator is not started on this path but is still stopped on success.
            TelsarelApp.getInstance().getInventoryService().inventory(criteria, new BaseCallback<InventoryService.InventoryRs>(this.getContext()) {
                @Override
                public void onSuccess(InventoryService.InventoryRs rs) {
                    if (!isAdded()) return;
                    swipeRefreshLayout.setRefreshing(false);
                    processResult(rs.inventory);
                }
            });
        }

        return this.view;
    }

    /**
     * Replaces the shown items and notifies the adapter, then indexes each item in barcodeMap.
     * Each item goes in under its product item id, then under its first barcode with every
     * non-letter, non-digit character removed, e.g. "78-0012 34" becomes "78001234". If a cleaned
     * barcode is already mapped to a different product item, an alert names both products and the
     * first mapping stays. The map is never cleared, so keys from earlier results remain.
     */
    private void processResult(List<GuiaItem> items) {
        this.items.clear();
        this.items.addAll( items);
        this.adapter.notifyDataSetChanged();

        for( GuiaItem item: items ) {
            // Because the id is a key, a scan equal to the id string matches as well as a barcode
            // does.
            if( !this.barcodeMap.containsKey(""+item.productItemId) ) this.barcodeMap.put(""+item.productItemId, item);
            if( item.barCode1 != null && !item.barCode1.isEmpty() ) {
                String barcode = item.barCode1.replaceAll("[^a-zA-Z0-9]", "");
                if( this.barcodeMap.containsKey(barcode) && this.barcodeMap.get(barcode).productItemId != item.productItemId) {
                    GuiaItem dup = this.barcodeMap.get(barcode);
                    TelsarelApp.getInstance().alert("Alerta: la barra '"+ item.barCode1 + "' esta duplicada:  Barra encontrada en producto '" + item.name +"' y producto '" + dup.name + "'", this.getContext());
                } else {
                    if( !this.barcodeMap.containsKey(barcode) ) this.barcodeMap.put(barcode, item);
                }
            }
        }
    }


    public void initRecycler() {
        this.recyclerView = view.findViewById(R.id.count_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        this.adapter = new CountRecyclerAdapter(getActivity(), this.items);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Looks up the raw scan without cleaning it, so only scans that equal a stored key match. A
     * miss vibrates, plays a one-second error tone, shows an alert and returns false. A hit plays
     * a short pip, adds one to counted and returns true.
     */
    public boolean onBarcodeScanned(String barcode) {
        if ( !this.barcodeMap.containsKey(barcode)) {
            vibrate(1000);
            toneG.startTone(ToneGenerator.TONE_SUP_ERROR, 1000);
            TelsarelApp.getInstance().alert("No se encontro producto para barra '" + barcode + "'", this.getContext() );
            return false;
        }
        toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
        GuiaItem item = this.barcodeMap.get(barcode);
        // Removing before inserting at 0 keeps one entry per item and puts the last scanned item
        // first.
        this.items.remove(item);
        this.items.add(0, item);
        item.counted += 1;
        this.adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        // only show if new or open inventory count
        if( this.inventoryCountId == 0 || (this.inventoryCount != null && this.inventoryCount.status != 2 ) ) {
            inflater.inflate(R.menu.count_menu, menu);

            MenuItem item = menu.findItem(R.id.accept);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Accept saves with status 2, which hides these actions when that count is
                    // reopened; the keep-open action saves with status 3.
                    onSaveCount(2);
                    return false;
                }
            });

            item = menu.findItem(R.id.save_keep_open);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onSaveCount(3);
                    return false;
                }
            });
        }
    }

    /**
     * Shows a dialog asking for a comment. Only the positive button sends anything; "Cancelar"
     * just closes the dialog. The request carries the loaded count's id when one exists, the given
     * status, and the facility and filters from criteria when present. For every item in the
     * current list it also carries the product item id, quantity and counted value, each cast to
     * int.
     */
    public void onSaveCount(int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("Ingrese un comentario");
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setPadding(10, 10, 10, 10);

        ViewGroup viewGroup = this.getActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.prompt_dialog_layout, viewGroup, false);
        final EditText input = dialogView.findViewById(R.id.input);
        builder.setView(dialogView);

        // Set up the buttons
        builder.setPositiveButton("Registrar conteo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TakeInventoryRq rq = new TakeInventoryRq();
                if(inventoryCount != null) rq.id = inventoryCount.id;
                rq.status = status;
                rq.criteria = new TakeInventoryRq.TakeInventoryCriteria();
                // The guia id is set first so it stays when there are no criteria; otherwise the
                // criteria's invoiceId replaces it.
                rq.criteria.invoiceId = guiaId;
                if(criteria != null ) {
                    rq.facilityId = criteria.facilityId;
                    rq.criteria.invoiceId = criteria.invoiceId;
                    rq.criteria.brandId = criteria.brandId;
                    rq.criteria.categoryId = criteria.categoryId;
                }
                rq.comment = input.getText().toString();
                rq.items = new ArrayList<>();
                for(GuiaItem i: items) {
                    rq.items.add( new TakeInventoryRq.TakeInventoryItem(i.productItemId, (int) i.quantity, (int) i.counted));
                }

                // Indeterminate progress dialog shown until the request succeeds or fails.
                final ProgressDialog progressDialog = ProgressDialog.show(CountFragment.this.getContext(), "",
                        "Registrando conteo. Por favor espere...", true );
                TelsarelApp.getInstance().getGuiasService().takeInventory(rq, new BaseCallback<IdName>(CountFragment.this.getContext()) {
                    @Override
                    public void onSuccess(IdName result) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();

                        Intent intent = new Intent();
                        intent.putExtra("countId", result.getId());
                        // Hands the saved count id to the caller that started the host activity,
                        // then closes that activity.
                        CountFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                        CountFragment.this.getActivity().finish();
                    }

                    @Override
                    public void onFailure(String message, Throwable t) {
                        // Dismisses the dialog first, then lets the base callback handle the
                        // failure.
                        progressDialog.dismiss();
                        super.onFailure(message, t);
                    }
                });
            }
        });
        builder.setNegativeButton("Cancelar", null);

        builder.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the native tone resources created in onCreateView.
        this.toneG.release();
    }

    /**
     * Vibrates with the requested duration on Android O and later.
     */
    public void vibrate(int duration) {
        Vibrator v = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Older devices ignore the requested duration and vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An amplitude of 5 on the 1 to 255 scale gives a weak vibration.
            v.vibrate(VibrationEffect.createOneShot(duration, 5));
        } else {
            v.vibrate(500);
        }
    }

}
