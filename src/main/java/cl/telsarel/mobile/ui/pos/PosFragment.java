/*
 * Runs the point-of-sale screen. It keeps the cart as a list of `SaleItem` lines, shows them in a
 * swipeable list and builds a `Sale` from them on demand. Scans, searches, returns, menu dialogs
 * and swipes add or remove lines, then call `notifyDataSetChanged`, whose observer recomputes
 * totals, refreshes visibility and asks the server to analyze the sale. `onAnalyzeResult` merges
 * the rule-created lines the server returns and drops the ones it no longer returns, with the
 * observer detached so the merge does not start another analysis. `doSale` checks the client's
 * credit, submits the sale, clears the cart and prints the invoice; the printer callbacks end the
 * loading state.
 */
package cl.telsarel.mobile.ui.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.AddPartyActivity;
import cl.telsarel.mobile.activities.AddProductActivity;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.activities.BarcodeActivity;
import cl.telsarel.mobile.activities.ProductSearchActivity;
import cl.telsarel.mobile.adapters.PosRecyclerAdapter;
import cl.telsarel.mobile.listeners.PrinterListener;
import cl.telsarel.mobile.models.Account;
import cl.telsarel.mobile.models.Discount;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Party;
import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.models.PaymentTerm;
import cl.telsarel.mobile.models.ProductItem;
import cl.telsarel.mobile.models.ReturnItem;
import cl.telsarel.mobile.models.Sale;
import cl.telsarel.mobile.models.SaleItem;
import cl.telsarel.mobile.models.SaleSettings;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.models.User;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.party.ListAccountsRs;
import cl.telsarel.mobile.services.dtos.pos.AddCouponRs;
import cl.telsarel.mobile.services.dtos.pos.AnalyzeSaleRs;
import cl.telsarel.mobile.services.dtos.pos.Invoice;
import cl.telsarel.mobile.services.dtos.pos.ReturnItemsRs;
import cl.telsarel.mobile.ui.dialogs.ErrorDialogPrinter;
import cl.telsarel.mobile.utilities.FormatUtil;
import cl.telsarel.mobile.utilities.HtmlPrint;
import cl.telsarel.mobile.utilities.IModelAdapterListener;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;
import cl.telsarel.mobile.utilities.ReceiptFactory;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is also the `IPos` registered with `MainActivity`, so other screens can push payments,
 * client, sale type, user and document type into this cart.
 */
public class PosFragment extends Fragment implements IModelAdapterListener<SaleItem>, IPos, PrinterListener {
    private RecyclerView recyclerView;
    private PosRecyclerAdapter linesAdapter;
    /**
     * Source of truth for the cart; the adapter shows this same list and `getSale` copies it into
     * the sale on every call.
     */
    private ArrayList<SaleItem> lines = new ArrayList<>();
    /**
     * Runs `onSaleChanged(true)` on every `notifyDataSetChanged`, so any change to `lines` ends in
     * a fresh server analysis.
     */
    private RecyclerView.AdapterDataObserver observer;
    /**
     * Cached across `onCreateView` calls so the inflated layout, listeners and cart survive
     * navigating away and back.
     */
    private View view;
    private ImageButton printTicketBtn;
    private TextView totalView;
    private TextView discountView;
    private FloatingActionButton fab;
    private Button pointsBtn;
    /**
     * The client's account from `setClient`; its balance is reduced locally when points are
     * applied and it bounds the unpaid amount in `doSale`.
     */
    protected Account clientAccount;
    /**
     * Created lazily by `getSale` and reused until `onClear` sets it back to null.
     */
    private Sale sale;
    private ProgressBar progressBar;
    private Party client;
    /**
     * Read once when the view is first built; the `IPos` setters write into this object and
     * `getSale` reads it back.
     */
    private SaleSettings settings;
    /**
     * Kept after a successful sale so `printPdf` and `retryPrint` can reprint without the sale.
     */
    Invoice lastInvoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Binding runs only on the first call; later calls reuse the cached view and only
        // re-register with the activity and refresh the state.
        if (view == null) {
            settings = TelsarelApp.getInstance().getSaleSettings();
            view = inflater.inflate(R.layout.pos, container, false);
            // Needed so `onCreateOptionsMenu` is called and the add-line, comment, coupon and
            // giftcard items are wired.
            setHasOptionsMenu(true);
            this.progressBar = view.findViewById(R.id.progress_bar);
            totalView = view.findViewById(R.id.pos_header_total);
            discountView = view.findViewById(R.id.pos_discount);
            printTicketBtn = view.findViewById(R.id.pos_print_ticket);
            // This button is shown by `setPosState` only when the context cannot invoice; it sells
            // directly instead of going through payments.
            printTicketBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doSale();
                }
            });
            pointsBtn = view.findViewById(R.id.pos_points_btn);
            pointsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( clientAccount != null ) {
                        // Applies the whole remaining balance at once; the button is hidden once
                        // the balance drops below 1.
                        addPoints(clientAccount.getBalance());
                    }
                }
            });

            bindRecycler();
            bindActionBar();
            bindToolBar();
            RelativeLayout clientBox = view.findViewById(R.id.pos_client_box);
            clientBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    Intent intent = new Intent(getActivity(), AddPartyActivity.class);
                    // Reads `client.getId()`; `setPosState` makes this box visible only while a
                    // client is set. The edited party comes back under request code 104.
                    intent.putExtra("partyId", client.getId());
                    startActivityForResult(intent, 104);
                }
            });
        }
        // Re-registered on every call so the activity always points at the instance that currently
        // shows the cart.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setPos(this);
        }

        // Recomputes visibility each time the view is returned, since the cart may have changed
        // while another screen was shown.
        setPosState(isCartEmpty());

        return view;
    }

    /**
     * Adds a negative points line and lowers the account balance by the same amount. Example: a
     * balance of 500 gives `createPoints(-500)` and leaves the balance at 0, which then hides the
     * points button.
     */
    private void addPoints(double points) {
        SaleItem line = SaleItem.createPoints(points * -1);
        lines.add(line);
        clientAccount.setBalance(clientAccount.getBalance() - points);
        // Fires the observer, which recomputes totals and starts a new analysis.
        linesAdapter.notifyDataSetChanged();
    }

    private void bindRecycler() {
        linesAdapter = new PosRecyclerAdapter(getActivity(), lines, this);
        // A single observer instance is kept so `onAnalyzeResult` can unregister and re-register
        // it around its own notify.
        observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onSaleChanged(true);
            }
        };
        linesAdapter.registerAdapterDataObserver(observer);
        recyclerView = view.findViewById(R.id.pos_recycler_view);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset));
        // A span count of 1 lays the grid out as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(linesAdapter);

        // No drag directions and both swipe directions: lines can't be reordered, and a swipe
        // either way deletes one.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The adapter position maps directly onto `lines` because the adapter shows that
                // same list.
                int position = viewHolder.getAdapterPosition();
                lines.remove(position);
                // Triggers a new analysis; a swiped rule-created line comes back if the server
                // still returns its uid.
                linesAdapter.notifyDataSetChanged();

            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void bindToolBar(){
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if ( item.getItemId() == R.id.action_setting ) {
                    NavDirections direction = PosFragmentDirections.actionNavPosToPosConfigurationFragment();
                    NavHostFragment.findNavController(PosFragment.this).navigate(direction);
                }
                // Returns false for every item, so the click is not reported as consumed.
                return false;
            }
        });
    }
    private void bindActionBar() {
        ImageButton searchUserBtn = this.view.findViewById(R.id.pos_action_add_user);
        searchUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchUser();
            }
        });
        ImageButton searchProductBtn = this.view.findViewById(R.id.pos_action_search);
        searchProductBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchProduct();
            }
        });

        ImageButton captureBtn = this.view.findViewById(R.id.pos_action_barcode);
        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaptureBarCode();
            }
        });
        ImageButton pay = this.view.findViewById(R.id.pos_action_pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoPay();
            }
        });
        Button discount = this.view.findViewById(R.id.pos_global_discount);
        discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The discount is read when the dialog is dismissed; a null discount leaves the
                // sale unchanged.
                final DiscountDialog dialog = new DiscountDialog(getActivity());
                dialog.show();
                dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Discount discount = dialog.getDiscount();
                        if ( discount != null ) {
                            // The discount is stored on the reused `Sale`, not in `lines`, so it
                            // survives `getSale` rebuilding the items and lasts until `onClear`.
                            getSale().setDiscount(discount);
                            // Called directly because no adapter notify happens here to run the
                            // observer.
                            onSaleChanged(true);

                        }
                    }
                });
            }
        });
    }

    private void onSearchProduct() {
        Intent intent = new Intent(getActivity(), ProductSearchActivity.class);
        // A selected product comes back as JSON under request code 103; a product created from the
        // search comes back as an id under the same code.
        startActivityForResult(intent, 103);
    }

    private void onSearchUser() {
        NavDirections action = PosFragmentDirections.actionNavPosToPartySearchFragment();
        NavHostFragment.findNavController(PosFragment.this).navigate(action);
    }

    private void onCaptureBarCode() {
        Intent intent = new Intent(getActivity(), BarcodeActivity.class);
        // The scanned text comes back under request code 100 and goes to `onBarcodeScanned`.
        startActivityForResult(intent, 100);
    }

    /**
     * A client with no lines still counts as a non-empty cart, so the header and client box stay
     * visible.
     */
    public boolean isCartEmpty() {
        return lines.size() == 0 && client == null;
    }

    private void onDoPay() {
        PosFragmentDirections.ActionNavPosToPaymentsFragment
                action = PosFragmentDirections.actionNavPosToPaymentsFragment("0");
        NavHostFragment.findNavController(PosFragment.this).navigate(action);
    }

    /**
     * Starts a new sale: clears lines, the sale (payments, discount, reference documents), the
     * client and its account. The notify call triggers one more analysis through the observer,
     * this time on an empty sale.
     */
    private void onClear() {
        lines.clear();
        sale = null;
        client = null;
        clientAccount = null;
        // Notified before `setPosState` so the adapter and totals already reflect the empty cart.
        linesAdapter.notifyDataSetChanged();
        setPosState(isCartEmpty());

    }

    /**
     * The same `Sale` instance is reused until `onClear`, so payments, discount and reference
     * documents persist between calls. Its items are rebuilt from `lines` on every call, so
     * callers always see the current cart. Header fields are re-read from settings each time,
     * falling back to `BOLETA`, `SaleType.Store` and the logged-in user when unset.
     */
    public Sale getSale() {
        // Lazy creation; payments, discount and reference documents added earlier stay on this
        // instance.
        if ( sale == null ) {
            sale = new Sale();
        }
        // Items are cleared first so repeated calls do not append the same lines twice.
        sale.getItems().clear();
        sale.setCashRegisterId(TelsarelApp.getInstance().getContext().getCashRegister().getId());
        sale.setFacilityId(TelsarelApp.getInstance().getContext().getFacility().getId());
        if ( settings.getDocumentType() != null ) {
            sale.setDocumentType(settings.getDocumentType().getIdName());
        } else {
            sale.setDocumentType("BOLETA");
        }
        if ( settings.getSaleType() != null ) {
            sale.setSaleTypeId(settings.getSaleType().getId());
        } else {
            sale.setSaleTypeId(SaleType.Store);
        }
        if (settings.getSaleUser() != null ) {
            sale.setUser(settings.getSaleUser().getUsername());
        } else {
            sale.setUser(TelsarelApp.getInstance().getCurrentUser().getUsername());
        }
        if ( client != null ) {
            // Only set when a client exists; after `onClear` a new `Sale` starts without it.
            sale.setReceivedBy(client.getId());
        }
        sale.setPaymentTermId(PaymentTerm.PagoAlContado);

        for (SaleItem item : this.lines ) {
            SaleItem newLine = new SaleItem();
            // Product ids are copied only for product lines; comment, points, coupon and free
            // lines carry just price, quantity and comment.
            if ( item.getProductItem() != null ) {
                newLine.setProductItemId(item.getProductItem().getProductItemId());
                newLine.setProductId(item.getProductItem().getProductId());
                newLine.setType(SaleItem.PRODUCT);
            }
            newLine.setPrice(item.getPrice());
            newLine.setQuantity(item.getQuantity());
            newLine.setComment(item.getComment());
            newLine.setDiscount(item.getDiscount());
            newLine.setUid(item.getUid());
            newLine.setCreatedByRule(item.isCreatedByRule());
            // Overrides the `PRODUCT` type set above with the source line's own type.
            newLine.setType(item.getType());
            sale.getItems().add(newLine);
        }
        // Checked after all items are copied, so a cart that totals below zero, such as one
        // holding returned items, is sent as a credit note whatever the settings say.
        if ( sale.getTotal() < 0 ) {
            sale.setDocumentType(DocumentType.NotaCredito.getIdName());
        }

        return sale;
    }

    public void addPayment(Payment payment) {
        // Goes through `getSale` so the payment lands on the reused instance, created if needed.
        getSale().addPayment(payment);
    }

    /**
     * Request codes: 100 barcode scan, 103 product search, 104 client edit, 106 product created
     * from an unknown barcode (or from the product search, under 103). Any result other than
     * `RESULT_OK` is ignored.
     */
    public void onActivityResult(int req, int result, final Intent data) {
        if ( result != Activity.RESULT_OK ){
            return;
        }
        if ( req == 100 ) {
            onBarcodeScanned(data.getStringExtra("barcode"));
        } else if (req == 103 && data.hasExtra("productItem")) {
            String json = data.getStringExtra("productItem");
            Gson gson = new Gson();
            ProductItem productItem = gson.fromJson(json, ProductItem.class);
            addProductItem(productItem);
        } else if (req == 106 || req == 103) {
            // The product id defaults to 0 when the extra is missing. The fixed values are passed
            // as `facilityId` and `warehouseId`.
            onAddProductItem(data.getIntExtra("productId", 0), 8, 0);
        } else if (req == 104) {
            String json = data.getStringExtra("party");
            Gson gson = new Gson();
            Party party = gson.fromJson(json, Party.class);
            // `setClient` also loads the client's account, unlike assigning `client` directly.
            setClient(party);
        }
    }

    private void onAddProductItem(int productId, int facilityId, int warehouseId) {
        // The sale type falls back to `SaleType.Store` as in `getSale`, and the current facility
        // id is sent in addition to the given ids.
        TelsarelApp.getInstance().getProductService().findProductItem(productId, warehouseId, facilityId, getSaleType() != null ? getSaleType().getId() : SaleType.Store, TelsarelApp.getInstance().getContext().getFacility().getId(), new BaseCallback<ProductItem>(getContext()) {
            @Override
            public void onSuccess(ProductItem productItem) {
                addProductItem(productItem);
            }
        });
    }
    private void onBarcodeScanned(final String barcode) {
        int facilityId = TelsarelApp.getInstance().getContext().getFacility().getId();
        // Without a sale type in the settings, the store channel is used, as in `getSale`.
        int saleTypeId = getSaleType() != null ? getSaleType().getId() : SaleType.Store;

        TelsarelApp.getInstance().getProductService().findProductItemByBarcode(barcode, facilityId, saleTypeId, new BaseCallback<ProductItem>(getActivity()) {
            @Override
            public void onSuccess(ProductItem productItem) {
                // A null product means the barcode is unknown; the user may create it, and that
                // result returns as request code 106 with the new product id.
                if ( productItem == null ) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

                    alertDialog.setTitle("Producto no encontrado.");
                    alertDialog.setMessage("Producto no enctontrado para la barra: \n\n " + barcode + " \n\n¿Desea crear el producto?");
                    alertDialog.setPositiveButton("Crear", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), AddProductActivity.class);
                            intent.putExtra("productId", 0);
                            intent.putExtra("barcode", barcode);
                            startActivityForResult(intent, 106);
                        }
                    });

                    alertDialog.setNegativeButton("Cancelar", null);
                    alertDialog.show();
                    return;
                }

                // Found products go through the same path as searched ones, so each scan adds a
                // new line.
                addProductItem(productItem);
            }
        });
    }

    /**
     * Switches between the empty-cart placeholder and the cart header, and picks which checkout
     * button shows.
     */
    public void setPosState(boolean isCartEmpyt) {
        LinearLayout emptyCart = view.findViewById(R.id.empty_cart);
        ImageButton btnPay = view.findViewById(R.id.pos_action_pay);
        RelativeLayout header = view.findViewById(R.id.pos_header);
        RelativeLayout clientBox = view.findViewById(R.id.pos_client_box);
        if ( isCartEmpyt ) {
            emptyCart.setVisibility(View.VISIBLE);
            btnPay.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            clientBox.setVisibility(View.GONE);
            printTicketBtn.setVisibility(View.GONE);
        } else {
            emptyCart.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
            // Contexts that cannot invoice get the direct print-ticket button (`doSale`); others
            // get the pay button that opens payments.
            if ( !TelsarelApp.getInstance().getContext().isCanInvoice() ) {
                btnPay.setVisibility(View.GONE);
                printTicketBtn.setVisibility(View.VISIBLE);
            } else {
                btnPay.setVisibility(View.VISIBLE);
                printTicketBtn.setVisibility(View.GONE);
            }
            if ( client != null ) {
                ImageView icon = view.findViewById(R.id.pos_user_icon);
                TextView name = view.findViewById(R.id.pos_client_name);
                TextView emailAndRut = view.findViewById(R.id.pos_client_email_rut);
                // Only non-organization clients get the user icon; organizations keep whatever
                // icon the layout already shows.
                if ( !client.isOrganization() ) {
                    icon.setImageResource(R.drawable.ic_user);
                }
                name.setText(client.getName());
                emailAndRut.setText(client.getEmail());
                clientBox.setVisibility(View.VISIBLE);
            }
            // Totals are refreshed only for a non-empty cart; an empty cart hides the header that
            // holds them.
            setTotals();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void addProductItem(ProductItem productItem) {
        // Records the product as recently used and saves the settings on every add.
        TelsarelApp.getInstance().getSaleSettings().addRecentlySelected(productItem.getProductId());
        TelsarelApp.getInstance().saveSaleSettings();
        SaleItem line = new SaleItem();
        line.setProductItem(productItem);
        // Each add creates a new line of quantity 1, so adding the same product twice gives two
        // lines rather than quantity 2.
        line.setQuantity(1);
        line.setType(SaleItem.PRODUCT);
        line.setPrice(productItem.getPrice());
        line.setNetPrice(productItem.getNetPrice());
        this.lines.add(line);
        // Starts totals and analysis directly, without an adapter notify.
        onSaleChanged(true);
    }

    public void returnItems(final int invoiceId, List<ReturnItem> items) {
        TelsarelApp.getInstance().getPosService().returnItems(invoiceId, items, new BaseCallback<ReturnItemsRs>(getActivity()) {
            @Override
            public void onSuccess(ReturnItemsRs response) {
                // The server supplies the return lines, which are appended to the current cart.
                lines.addAll(response.items);
                if ( response.items.size() > 0){
                    // The invoice is linked as a reference document only when at least one item
                    // was returned.
                    getSale().getReferenceDocuments().add(new IdName(invoiceId));
                }
                if ( response.party != null && client == null ) {
                    // Adopts the invoice's party only when no client is chosen; it is assigned
                    // directly, so no account lookup runs.
                    client = response.party;
                }
                // The notify runs the observer, which refreshes the screen and starts the analysis
                // of the cart with the returns.
                linesAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onSaleChanged(boolean analyze) {
        setTotals();
        setPosState(isCartEmpty());
        // Shows the points button only for a balance of at least 1.
        if ( clientAccount == null || clientAccount.getBalance() < 1 ) {
            pointsBtn.setVisibility(View.INVISIBLE);
        } else {
            pointsBtn.setVisibility(View.VISIBLE);
        }
        // `onAnalyzeResult` passes false so applying a result does not start another analysis.
        if ( analyze ) {
            analyzeSale();
        }
    }

    private void analyzeSale() {
        // Sends the current rebuilt sale; the response arrives later on the callback.
        TelsarelApp.getInstance().getPosService().analyzeSale(this.getSale(), new BaseCallback<AnalyzeSaleRs>(getActivity()) {
            @Override
            public void onSuccess(AnalyzeSaleRs response) {
                onAnalyzeResult(response);
            }
        });
    }

    /**
     * Merges the server's rule-created lines into `lines`: adds each one whose uid isn't already
     * there, then removes rule-created lines the response no longer includes.
     */
    synchronized void onAnalyzeResult(AnalyzeSaleRs response) {
        Sale sale = getSale();
        for (SaleItem analyzeItem : response.items ) {
            // `isAlreadyInSale` calls `getSale`, which rebuilds the items from `lines`, so each
            // check and the size below see the lines inserted earlier in this loop.
            if ( isAlreadyInSale(analyzeItem) ){
                continue;
            }
            // Positions are 1-based. Anything past the end is clamped to size + 1, which appends:
            // with 3 lines, a position of 10 becomes 4 and the line is inserted at index 3.
            int position = analyzeItem.getPosition();
            if ( position > sale.getItems().size() + 1 ){
                position = sale.getItems().size() + 1;
            }
            SaleItem item = new SaleItem();
            item.setQuantity(analyzeItem.getQuantity());
            item.setType(analyzeItem.getType());
            item.setComment(analyzeItem.getComment());
            item.setPrice(analyzeItem.getPrice());
            item.setUid(analyzeItem.getUid());
            // Copying the rule flag lets the removal pass below and `isAlreadyInSale` recognise
            // this line in later analyses.
            item.setCreatedByRule(analyzeItem.isCreatedByRule());
            this.lines.add(position - 1, item);
        }
        // Lines are collected first and removed afterwards so `lines` is not changed while it is
        // being iterated.
        ArrayList<SaleItem> toRemove = new ArrayList<>();
        for (SaleItem item : this.lines ) {
            if ( item.isCreatedByRule() ) {
                if ( !isInReturnedAnalysis(item, response.items) ) {
                    toRemove.add(item);
                }
            }
        }
        for (SaleItem item : toRemove) {
            this.lines.remove(item);
        }
        // The observer is detached around this notify; otherwise the refresh would start another
        // analysis, and that result would start yet another.
        linesAdapter.unregisterAdapterDataObserver(observer);
        linesAdapter.notifyDataSetChanged();
        linesAdapter.registerAdapterDataObserver(observer);
        // Refreshes totals, visibility and the points button without a new analysis.
        onSaleChanged(false);
    }

    /**
     * Matches by uid only; one response entry with the same uid keeps the rule line.
     */
    public boolean isInReturnedAnalysis(SaleItem ruleItem, List<SaleItem> analysis) {
        for (SaleItem item : analysis) {
            // Calls `equals` on the response item's uid.
            if ( item.getUid().equals(ruleItem.getUid())){
                return true;
            }
        }
        return false;
    }

    /**
     * Only rule-created lines of the rebuilt sale count, so a manual line with the same uid does
     * not block an insertion.
     */
    public boolean isAlreadyInSale(SaleItem newItem) {
        for (SaleItem item : getSale().getItems() ) {
            if ( item.isCreatedByRule() && newItem.getUid().equals(item.getUid())){
                return true;
            }
        }
        return false;
    }

    private void setTotals() {
        // Each `getSale` call rebuilds the items; the discount label, in parentheses, shows only
        // when the total discount is above zero.
        if ( this.getSale().getTotalDiscount() > 0 ) {
            discountView.setText("(" + FormatUtil.fmtMoney(this.getSale().getTotalDiscount()) + ")");
            discountView.setVisibility(View.VISIBLE);
        } else {
            discountView.setVisibility(View.GONE);
        }
        totalView.setText(FormatUtil.fmtMoney(this.getSale().getTotal()));
    }

    public IdName getSaleType() {
        return settings.getSaleType();
    }

    public double getTotal() {
        return this.getSale().getTotal();
    }

    public void setPayments(List<Payment> payments) {
        this.getSale().setPayments(payments);
    }

    /**
     * Submits the current sale directly; reached from the print-ticket button.
     */
    public void doSale() {
        Sale sale = this.getSale();
        // determinar si se puede vender con el monto faltante o no.
        double total = sale.getTotal();
        double paid = sale.getPaid();
        double authorizedAmount = 0;
        // Without a loaded client account the authorized amount stays 0, so any unpaid remainder
        // blocks the sale.
        if ( this.clientAccount != null ) {
            authorizedAmount = this.clientAccount.getAuthorizedAmount();
        }
        // Without a document type in the settings, `getSale` sends a `BOLETA`, which is checked.
        if ( (this.getDocumentType() == null || this.getDocumentType().getId() != DocumentType.NotaVenta.getId()) && total - paid > authorizedAmount) {
            TelsarelApp.getInstance().alert("Cliente no tiene saldo suficiente en su linea de credito.", this.getContext());
            return;
        }
        // Loading stays visible after success until `printSuccess`; on failure it is hidden right
        // away.
        this.loading(true);
        // Captured here because inside the callback below `this` refers to the callback, not the
        // fragment.
        PrinterListener printListener = this;
        TelsarelApp.getInstance().getPosService().addSale(sale, new BaseCallback<Invoice>(getActivity()) {
            @Override
            public void onSuccess(Invoice response) {
                // The cart is cleared before printing; the invoice kept in `lastInvoice` is what
                // `retryPrint` and `printPdf` use afterwards.
                onClear();
                lastInvoice = response;
                ReceiptFactory.getPrintService(getContext(), getActivity(), printListener).printInvoice(response);
            }

            @Override
            public void onFailure(String message, Throwable error) {
                super.onFailure(message, error);
                loading(false);
            }
        });
    }

    private void loading(boolean load) {
        // Only toggles the progress bar; buttons stay enabled while a request runs.
        if ( load ) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared before inflating so items from the activity's menu or an earlier call don't
        // appear twice.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.menu_add_line);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Adds a free line of type `OTHER`, quantity 1, with the amount and comment from
                // the dialog.
                final AddLineDialog dialog = new AddLineDialog(getContext());
                dialog.onOk(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SaleItem item = new SaleItem();
                        item.setType(SaleItem.OTHER);
                        item.setPrice(dialog.getAmount());
                        item.setComment(dialog.getComment());
                        item.setQuantity(1);
                        lines.add(item);
                        // The notify runs the observer, so the new line is analyzed like any
                        // other.
                        linesAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
        });

        menu.findItem(R.id.menu_add_comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final EditText input = new EditText(getContext());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle("Agregar comentario")
                        .setMessage("Ingrese su comentario")
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(R.drawable.ic_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String comment = input.getText().toString();
                                // A blank comment is ignored and no line is added.
                                if ( comment == null || comment.trim().isEmpty()){
                                    return;
                                }
                                SaleItem line = SaleItem.createComment(comment);
                                lines.add(line);
                                linesAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null);

                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                alertDialog.setView(input);
                alertDialog.show();
                return false;
            }
        });
        menu.findItem(R.id.menu_coupon).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final EditText input = new EditText(getContext());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.coupon_dialog_title)
                        .setMessage(R.string.coupon_dialog_message)
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(R.drawable.ic_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String coupon = input.getText().toString();
                                if ( coupon == null || coupon.trim().isEmpty() ){
                                    return;
                                }
                                // The coupon code is sent with the current sale; the response
                                // gives the name, price and net price of a quantity-1 `COUPON`
                                // line.
                                TelsarelApp.getInstance().getPosService().addCoupon(coupon, getSale(), new BaseCallback<AddCouponRs>(getContext()) {
                                    @Override
                                    public void onSuccess(AddCouponRs response) {
                                        SaleItem line = new SaleItem();
                                        line.setType("COUPON");
                                        line.setQuantity(1);
                                        line.setComment(response.name);
                                        line.setPrice(response.price);
                                        line.setNetPrice(response.netPrice);

                                        lines.add(line);
                                        linesAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null);

                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                alertDialog.setView(input);
                alertDialog.show();
                return false;
            }
        });

        menu.findItem(R.id.menu_giftcard).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final EditText input = new EditText(getContext());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle("Giftcard")
                        .setMessage("Ingrese numero del giftcard")
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(R.drawable.giftcard)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String code = input.getText().toString();
                                if ( code == null || code.trim().isEmpty() ) {
                                    return;
                                }
                                // The giftcard code is resolved to a product that becomes a new
                                // cart line.
                                TelsarelApp.getInstance().getPosService().findGiftCard(code, new BaseCallback<ProductItem>(getContext()) {
                                    @Override
                                    public void onSuccess(ProductItem response) {
                                        SaleItem line = SaleItem.create(response);
                                        lines.add(SaleItem.create(response));
                                        linesAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null);

                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                alertDialog.setView(input);
                alertDialog.show();
                return false;
            }
        });

    }

    /**
     * Accepts null, which drops the client but keeps any loaded `clientAccount`.
     */
    public void setClient(Party party) {
        client = party;
        if ( client != null ) {
            TelsarelApp.getInstance().getPartyService().listAccounts(client.getId(), new BaseCallback<ListAccountsRs>(getContext()) {
                @Override
                public void onSuccess(ListAccountsRs response) {
                    // The account comes back asynchronously, so `setPosState` below runs first
                    // with the client but without the account.
                    Account clientPointsAccount = response.getAccount(0);
                    Button pointsBtn = view.findViewById(R.id.pos_points_btn);
                    clientAccount = clientPointsAccount;
                    // Shows the balance on the points button only when it is above zero.
                    if ( clientPointsAccount != null && clientPointsAccount.getBalance() > 0 ) {
                        pointsBtn.setVisibility(View.VISIBLE);
                        pointsBtn.setText(FormatUtil.fmtMoney(clientPointsAccount.getBalance()));
                    } else {
                        pointsBtn.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Refreshes at once so the client box shows before the account request finishes.
        setPosState(isCartEmpty());

    }

    @Override
    public void setSaleType(SaleType saleType) {
        // Writes to the shared settings; the change applies from the next `getSale` call.
        this.settings.setSaleType(saleType);
    }
    @Override
    public void setSaleUser(User user) {
        this.settings.setSaleUser(user);
    }
    @Override
    public void setDocumentType(DocumentType docType) {
        // Also read by `doSale`, where the sale-note type skips the credit check.
        this.settings.setDocumentType(docType);
    }

    public DocumentType getDocumentType(){
        return this.settings.getDocumentType();
    }

    @Override
    public void onModelSelected(SaleItem model) {

    }

    @Override
    public void onPrinterBluetoothError(String message) {
        // This fragment is passed in as the listener, so the dialog can lead back to `retryPrint`
        // or `printPdf`.
        new ErrorDialogPrinter(this).showDialog(getContext(), message);
    }

    @Override
    public void printPdf() {
        HtmlPrint htmlPrint = new HtmlPrint(getActivity());
        // The print URL is built from the domain's base URL and the id of `lastInvoice`, so a sale
        // must have succeeded first.
        String url = TelsarelApp.getInstance().getDomain().getBaseUrl() + "/InventoryJSON/PrintDocument.rails?pageType=1&id=" + this.lastInvoice.invoiceId;
        htmlPrint.print(url, null);
        // Hides the loading bar right after handing the URL to the printer.
        printSuccess();
    }

    @Override
    public void retryPrint() {
        // Prints the same invoice again through the same print service and listener as `doSale`.
        ReceiptFactory.getPrintService(getContext(), getActivity(), this).printInvoice(this.lastInvoice);

    }

    @Override
    public void printSuccess() {
        // Ends the loading state that `doSale` started.
        loading(false);
    }
}
