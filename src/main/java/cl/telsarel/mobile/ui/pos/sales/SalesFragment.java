/*
 * Lists sales invoices page by page using filters held in a side drawer, shows one invoice's
 * detail in an overlay, and runs delete, void, item-return and print actions on it. onCreateView
 * binds the views, fills the filter defaults, wires listeners, installs result callbacks on the
 * view model, builds the list and requests the first page. getInvoiceList turns the filter fields
 * into a request, and the list callback hands the response to onSuccessListInvoice, which appends
 * rows and adds a synthetic total row once every row is loaded. The paging fields are shared by
 * the scroll listener, both list callbacks and onRefresh, which resets them. The options menu is
 * switched between a list menu and a detail menu as the overlay opens and closes.
 */
package cl.telsarel.mobile.ui.pos.sales;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.adapters.SpinnerAdapter;
import cl.telsarel.mobile.listeners.PrinterListener;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.Facility;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Invoice;
import cl.telsarel.mobile.models.InvoiceItem;
import cl.telsarel.mobile.models.ReturnItem;
import cl.telsarel.mobile.models.request.ListInvoiceRequest;
import cl.telsarel.mobile.models.response.FindInvoiceResponse;
import cl.telsarel.mobile.models.response.ListInvoiceResponse;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.pos.PosService;
import cl.telsarel.mobile.ui.dialogs.ErrorDialogPrinter;
import cl.telsarel.mobile.ui.utils.LineItemDecoration;
import cl.telsarel.mobile.utilities.HtmlPrint;
import cl.telsarel.mobile.utilities.ReceiptFactory;
import cl.telsarel.mobile.utilities.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

/**
 * Serves as listener for adapter row actions, detail-view actions, the swipe gesture and printer
 * results, so every one of these events comes back to this instance.
 */
public class SalesFragment extends Fragment implements SalesListItemListener, SaleDetailListener, SwipeRefreshLayout.OnRefreshListener, PrinterListener {

    /**
     * Created with the fragment, so setCallback installs its callbacks on this same instance
     * before the first request is sent.
     */
    private SalesViewModel salesViewModel = new SalesViewModel();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private SalesListAdapter adapter;
    private View view;
    private List<Invoice> invoices = new ArrayList<>();
    private TextView btnApplyFilter;
    private EditText editTextDateFrom;
    private EditText editTextDateTo;
    private TextView textTotalItem;
    private ScrollView scrollViewSaleDetail;
    private FrameLayout containerSaleDatail;

    // pagination
    private int currentPage = SalesPaginationListener.PAGE_START;
    /**
     * Set by loadMoreItems once the counted rows run out, and cleared only by onRefresh.
     */
    private boolean isLastPage = false;
    private int pageSize = 50;
    /**
     * True while a page request is running; it is set before each extra page is requested and
     * cleared by both success and failure, so the scroll listener cannot ask for the same page
     * twice.
     */
    private boolean isLoading = false;
    /**
     * Total row count the server reports for the current filters, not the number of rows loaded;
     * it drives the counter label, the total row and the last-page check.
     */
    int itemCount = 0;

    private DrawerLayout drawer;
    private ImageButton btnCloseFilter;
    private Spinner facilitiesSpinner;
    private Spinner documentTypeSpinner;
    private EditText editTextNumberDocument;
    private DatePickerDialog picker;

    /**
     * Kept from onCreateOptionsMenu so the list and detail menus can be swapped later from click
     * handlers.
     */
    private MenuInflater inflaterMenu;
    private Menu menu;

    /**
     * Set when a row's detail is requested; onReverseItems reads its id.
     */
    private Invoice selectedInvoice;
    /**
     * Invoice last fetched for printing; retryPrint and printPdf reuse it, so they depend on an
     * earlier onSuccessFindInvoiceToPrint.
     */
    private FindInvoiceResponse lastInvoiceFind;

    private ImageView btnDetail;
    private ProgressBar progressBarBtnDetail;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.inflaterMenu = inflater;
        this.menu = menu;
        inflateMenuSaleList();
    }

    /**
     * Clears the menu first so detail items do not stay beside the list items; the filter button
     * slides the drawer in from the end edge.
     */
    private void inflateMenuSaleList() {
        menu.clear();
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setActionBarTitle("Listado de Ventas");
        inflaterMenu.inflate(R.menu.sale_list, menu);
        menu.findItem(R.id.btnFilter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                drawer.openDrawer(Gravity.END);
                return true;
            }
        });
    }

    /**
     * The close button restores the list menu and hides the overlay; the old detail view stays in
     * the container until the next detail load replaces it.
     */
    private void inflateMenuSaleDetail() {
        menu.clear();
        ((MainActivity) getActivity()).setActionBarTitle("Detalle del Documento");
        setHasOptionsMenu(true);
        inflaterMenu.inflate(R.menu.sale_detail, menu);
        menu.findItem(R.id.btnCloseDetail).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                inflateMenuSaleList();
                containerSaleDatail.setVisibility(View.INVISIBLE);
                scrollViewSaleDetail.setVisibility(View.INVISIBLE);
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Order matters: bind fills the fields that every later step reads, and the callbacks and
        // adapter must exist before the first list response can arrive.
        view = inflater.inflate(R.layout.pos_sales_fragment, container, false);
        setHasOptionsMenu(true);
        bind();
        setUpListener();
        setCallback();
        initRecycler();
        getInvoiceList();
        return view;
    }

    private void bind() {
        textTotalItem = view.findViewById(R.id.textTotalItem);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.listInvoice);
        btnApplyFilter = view.findViewById(R.id.btnApplyFilter);
        editTextNumberDocument = view.findViewById(R.id.editTextNumberDocument);
        editTextDateFrom = view.findViewById(R.id.editTextDateFrom);
        editTextDateTo = view.findViewById(R.id.editTextDateTo);
        scrollViewSaleDetail = view.findViewById(R.id.scrollViewSaleDetail);
        containerSaleDatail = view.findViewById(R.id.containerSaleDatail);
        drawer = view.findViewById(R.id.drawer_layout);
        btnCloseFilter = view.findViewById(R.id.btnCloseFilter);

        Calendar c = Calendar.getInstance();
        String currentDate = Utils.formatDate(c.getTime(), Utils.DATE_DD_MM_YYYY);
        // seteamos el valor de "Fecha hasta" con la fecha actual.
        editTextDateTo.setText(currentDate);
        // con calendar restamos 2 dias para dejar la fecha desde 2 dias menos a la fecha actual.
        c.add(Calendar.DATE, -2);
        String fromDate = Utils.formatDate(c.getTime(), Utils.DATE_DD_MM_YYYY);
        // seteamos el valor de "Fecha desde" con la fecha menos 2 dias
        editTextDateFrom.setText(fromDate);
        // The counter shows zero until the first response supplies the real total.
        textTotalItem.setText("0");
        // Both spinners must be bound here because getInvoiceList reads their selected items on
        // the first request.
        bindFacilitiesSpinner();
        bindDocumentTypeSpinner();
        drawer.closeDrawer(Gravity.END);
    }

    private void setUpListener() {
        // The swipe gesture and the apply button both go through onRefresh.
        swipeRefresh.setOnRefreshListener(this);

        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.END);
                // Filters are applied through onRefresh so paging restarts on an empty list
                // instead of appending filtered rows to the old ones.
                onRefresh();
            }
        });

        btnCloseFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.END);
                hideSoftKeyboard(getActivity());
            }
        });

        editTextDateFrom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDatePicker(editTextDateFrom);
            }
        });

        editTextDateTo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDatePicker(editTextDateTo);
            }
        });
    }

    /**
     * Opens a date dialog seeded from the field's text and writes the chosen date back into that
     * field.
     */
    private void onDatePicker(EditText editText) {
        // Fecha inicial del selector: la del campo, o la actual si no se puede leer
        final java.util.Date date = new Date();
        String stringDate = editText.getText().toString();
        try {
            SimpleDateFormat format = new SimpleDateFormat(Utils.DATE_DD_MM_YYYY);
            date.setTime(format.parse(stringDate).getTime());
        } catch (ParseException e) {
            // A failed parse leaves date at the current moment, so the dialog opens on today.
            e.printStackTrace();
        }
        Calendar mcurrentDate = Calendar.getInstance();
        mcurrentDate.setTime(date);
        final int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        final int mMonth = mcurrentDate.get(Calendar.MONTH);
        final int mYear = mcurrentDate.get(Calendar.YEAR);

        picker = new DatePickerDialog(getContext(), R.style.primaryDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String sDay = new Formatter().format("%02d", dayOfMonth).toString();
                        // Calendar and DatePicker months both count from zero, so one is added:
                        // picking the third month gives monthOfYear 2, written as "03"; day 7
                        // becomes "07".
                        String sMonth = new Formatter().format("%02d", monthOfYear + 1).toString();
                        // Written as day/month/year with slashes, the text that onDatePicker
                        // parses again and getInvoiceList converts for the server.
                        editText.setText(sDay + "/" + sMonth + "/" + year);
                    }
                }, mYear, mMonth, mDay);
        picker.show();
    }

    private void bindFacilitiesSpinner() {
        facilitiesSpinner = view.findViewById(R.id.facilitiesSpinner);
        List<Facility> facilities = (List) TelsarelApp.getInstance().getRegistry().get("facilities");
        List<IdName> idNames = new ArrayList<>();
        idNames.add(new IdName(0, "Todos"));
        for (Facility facility : facilities) {
            if (facility.getType() == Facility.Store || facility.getType() == Facility.Warehouse) {
                idNames.add(new IdName(facility.getId(), facility.getName()));
            }
        }
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, idNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        facilitiesSpinner.setAdapter(spinnerAdapter);
        Facility currentFacility = TelsarelApp.getInstance().getContext().getFacility();
        // Preselects the facility of the current app context.
        Utils.selectSpinnerItemByValue(facilitiesSpinner, currentFacility);
    }

    private void bindDocumentTypeSpinner() {
        documentTypeSpinner = view.findViewById(R.id.documentTypeSpinner);
        List<DocumentType> documentTypes = (List) TelsarelApp.getInstance().getRegistry().get("document_types");
        List<IdName> idNames = new ArrayList<>();
        idNames.add(new IdName(-1, "Todos"));
        for (DocumentType documentType : documentTypes) {
            idNames.add(new IdName(documentType.getId(), documentType.getName()));
        }
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, idNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        documentTypeSpinner.setAdapter(spinnerAdapter);
    }

    private void setCallback() {
        final SalesFragment salesFragment = this;
        // List results go to onSuccessListInvoice; failures get the base handling and then release
        // the loading state.
        this.salesViewModel.posCallBackListInvoice = new BaseCallback<ListInvoiceResponse>(getActivity()) {
            @Override
            public void onSuccess(ListInvoiceResponse response) {
                salesFragment.onSuccessListInvoice(response);
            }

            @Override
            public void onFailure(String message, Throwable error) {
                super.onFailure(message, error);
                // As after a success, the indicator stops and the next page can be asked for.
                isLoading = false;
                swipeRefresh.setRefreshing(false);
            }
        };

        // Detail lookups requested by onSelectDetail arrive here and open the overlay.
        this.salesViewModel.posCallBackFindInvoice = new BaseCallback<FindInvoiceResponse>(getActivity()) {
            @Override
            public void onSuccess(FindInvoiceResponse response) {
                salesFragment.onSuccessFindInvoice(response);
            }
        };

        // Lookups made after a void arrive here and are sent to the printer.
        this.salesViewModel.posCallBackFindInvoiceToPrint = new BaseCallback<FindInvoiceResponse>(getActivity()) {
            @Override
            public void onSuccess(FindInvoiceResponse response) {
                salesFragment.onSuccessFindInvoiceToPrint(response);
            }
        };
    }

    /**
     * Appends the new page, then adds a total row only when the adapter holds exactly itemCount
     * rows. With itemCount 120 and pages of 50, pages one and two leave 100 rows and no total;
     * page three brings 20, giving 120, so the 120 totals are summed and a row with only its total
     * set is appended, making 121. An empty result never gets a total row.
     */
    public void onSuccessListInvoice(ListInvoiceResponse response) {
        ArrayList<Invoice> invoices = response.getInvoices();
        itemCount = response.getTotalCount();
        textTotalItem.setText(String.valueOf(itemCount));
        adapter.addItems(invoices);
        // Create a total item
        if (itemCount > 0 && adapter.getItemCount() == itemCount) {
            Double total = 0.0;
            // The bound is read before the total row is added, so the sum covers only real
            // invoices.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                total += adapter.getInvoices().get(i).getTotal();
            }
            Invoice totalItem = new Invoice();
            totalItem.setTotal(total);
            adapter.addItem(totalItem);
        }
        isLoading = false;
        swipeRefresh.setRefreshing(false);
    }

    private void initRecycler() {
        adapter = new SalesListAdapter(getActivity(), invoices, this);
        // The adapter gets the view model so rows can start requests themselves.
        adapter.setSalesViewModel(salesViewModel);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new LineItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new SalesPaginationListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage++;
                getInvoiceList();
                if (itemCount - (currentPage * pageSize) < 0) {
                    isLastPage = true;
                }
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    public void onSuccessFindInvoice(FindInvoiceResponse response) {
        // A new detail view is built for each lookup, with this fragment as its listener, and
        // replaces whatever the container held before.
        SaleDetailView saleDetailView = new SaleDetailView(LayoutInflater.from(requireContext()), containerSaleDatail);
        saleDetailView.setListener(this);
        saleDetailView.setInvoice(response);
        containerSaleDatail.removeAllViews();
        containerSaleDatail.addView(saleDetailView.getRootView());

        containerSaleDatail.setVisibility(View.VISIBLE);
        scrollViewSaleDetail.setVisibility(View.VISIBLE);
        inflateMenuSaleDetail();
    }

    public void onSuccessFindInvoiceToPrint(FindInvoiceResponse response) {
        // Stored before printing so a retry or PDF fallback has the same invoice.
        lastInvoiceFind = response;
        // ReceiptFactory picks the print service, and this fragment receives its result through
        // the PrinterListener methods.
        ReceiptFactory.getPrintService(getContext(), getActivity(), this).printInvoice(response);
    }

    public void getInvoiceList() {
        // Reads every filter at call time, so changes in the drawer apply to the next page too,
        // not only after a refresh.
        swipeRefresh.setRefreshing(true);
        // Filters
        String from = Utils.convertToServerDate(editTextDateFrom.getText().toString());
        String to = Utils.convertToServerDate(editTextDateTo.getText().toString());
        IdName facilityFilter = (IdName) facilitiesSpinner.getSelectedItem();

        List<IdName> documentTypeIds = new ArrayList<>();
        IdName documentType = (IdName) documentTypeSpinner.getSelectedItem();
        if (documentType.getId() >= 0) {
            documentTypeIds.add(documentType);
        }

        String number = "";
        // A blank number field sends an empty string.
        if (editTextNumberDocument.getText() != null && !editTextNumberDocument.getText().toString().equals("")) {
            number = editTextNumberDocument.getText().toString();
        }

        ListInvoiceRequest listInvoiceRequest = new ListInvoiceRequest();
        // With pageSize 50, page 3 asks for offset 100 and up to 50 rows.
        listInvoiceRequest.setOffset((currentPage - 1) * pageSize);
        listInvoiceRequest.setLimit(pageSize);
        listInvoiceRequest.setNumber(number);
        listInvoiceRequest.setFacilityId(facilityFilter.getId());
        listInvoiceRequest.setDocumentTypesIds(documentTypeIds);
        // Sale type, brand, receiver and payment status are always sent as 0.
        listInvoiceRequest.setSaleTypeId(0);
        listInvoiceRequest.setFrom(from);
        listInvoiceRequest.setTo(to);
        listInvoiceRequest.setBrandId(0);
        listInvoiceRequest.setReceivedById(0);
        listInvoiceRequest.setPaymentStatus(0);

        this.salesViewModel.listInvoice(listInvoiceRequest);
    }

    /**
     * Resets paging and itemCount and clears the adapter before requesting, so the first page is
     * not appended to old rows and the total-row and last-page checks start over.
     */
    @Override
    public void onRefresh() {
        itemCount = 0;
        currentPage = SalesPaginationListener.PAGE_START;
        isLastPage = false;
        adapter.clear();
        getInvoiceList();
    }

    /**
     * Remembers the invoice, then asks for its full data; the overlay opens when the find callback
     * fires.
     */
    @Override
    public void onSelectDetail(Invoice invoice) {
        selectedInvoice = invoice;
        this.salesViewModel.findInvoice(invoice.getId());
    }

    @Override
    public void bindProgressSelectDetail(ImageView btn, ProgressBar progressBar) {
        this.btnDetail = btn;
        this.progressBarBtnDetail = progressBar;
    }

    /**
     * Checks the selected items and stops at the first invalid one: a reason id below zero means
     * no reason chosen, and an empty reason name is reported as a missing comment. Valid items
     * become ReturnItem entries with their quantity and reason.
     */
    @Override
    public void onReverseItems(List<InvoiceItem> items, Button btnReverse, ProgressBar progressBarBtnReverse) {
        int invoiceId = selectedInvoice.getId();
        List<ReturnItem> returnItems = new ArrayList<>();
        boolean hasError = false;
        String error = "";
        for (InvoiceItem item : items) {
            if (item.isSelected()) {
                if (item.getReturnReason().getId() < 0) {
                    hasError = true;
                    error = "Debe seleccionar una razón para anular.";
                    break;
                } else {
                    if (item.getReturnReason().getName().isEmpty()) {
                        hasError = true;
                        error = "Debe indicar un comentario para anular.";
                        break;
                    } else {
                        returnItems.add(new ReturnItem(item.getId(), item.getQuantity(), item.getReturnReason()));
                    }
                }
            }
        }

        // Nothing selected is also an error, unless an earlier error was already found.
        if (returnItems.size() == 0 && !hasError) {
            hasError = true;
            error = "Debe seleccionar al menos un item para anular.";
        }

        if (hasError) {
            // On error the button's progress bar is hidden and the button shown again, so the user
            // can correct the items and retry.
            TelsarelApp.getInstance().alert(error, view.getContext());
            progressBarBtnReverse.setVisibility(View.GONE);
            btnReverse.setVisibility(View.VISIBLE);
            return;
        }

        hideSoftKeyboard(getActivity());
        // primero regresar a POS y luego llamar al servicio de devolucion. The navigation is
        // completed first, so the POS has registered itself again with MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        NavHostFragment.findNavController(this).navigateUp();
        getParentFragmentManager().executePendingTransactions();
        activity.getPos().returnItems(invoiceId, returnItems);
    }

    @Override
    public void onCloseSaleDetail() {
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Nothing has focus, so there is no window token to hide the keyboard from.
        if (activity.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Asks for confirmation, then deletes the invoice behind a progress dialog that is closed on
     * both outcomes. Success reloads the list from the first page; failure falls back to the base
     * callback's handling.
     */
    @Override
    public void onDeleteSale(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("¿Está seguro que desea ELIMINAR el documento?");
        builder.setPositiveButton("Eliminar documento", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog insProgressDialog = ProgressDialog.show(getContext(), "",
                        "Eliminando documento. Por favor espere...", true);
                TelsarelApp.getInstance().getPosService().deleteInvoice(id, new BaseCallback<PosService.VoidInvoiceRs>(getContext()) {
                    @Override
                    public void onSuccess(PosService.VoidInvoiceRs response) {
                        insProgressDialog.dismiss();
                        SalesFragment.this.onRefresh();
                    }

                    @Override
                    public void onFailure(String error, Throwable cause) {
                        insProgressDialog.dismiss();
                        super.onFailure(error, cause);
                    }
                });
            }
        });

        builder.setNegativeButton("Cancelar", null);

        builder.show();
    }

    /**
     * Same flow as deletion, but after success it also asks the view model for the credit note
     * named in the response, which reaches onSuccessFindInvoiceToPrint and is printed.
     */
    @Override
    public void onVoidSale(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("¿Está seguro que desea anular el documento?");
        builder.setPositiveButton("Anular", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog insProgressDialog = ProgressDialog.show(getContext(), "",
                        "Anulando documento. Por favor espere...", true);
                TelsarelApp.getInstance().getPosService().voidInvoice(id, new BaseCallback<PosService.VoidInvoiceRs>(getContext()) {
                    @Override
                    public void onSuccess(PosService.VoidInvoiceRs response) {
                        insProgressDialog.dismiss();
                        SalesFragment.this.onRefresh();
                        salesViewModel.findInvoiceToPrint(response.getCreditNote().getId());
                    }

                    @Override
                    public void onFailure(String error, Throwable cause) {
                        insProgressDialog.dismiss();
                        super.onFailure(error, cause);
                    }
                });
            }
        });

        builder.setNegativeButton("Cancelar", null);

        builder.show();
    }

    @Override
    public void onPrinterBluetoothError(String error) {
        // The dialog receives this fragment as its printer listener.
        new ErrorDialogPrinter(this).showDialog(getContext(), error);
    }

    @Override
    public void printSuccess() {
    }

    @Override
    public void printPdf() {
        HtmlPrint htmlPrint = new HtmlPrint(getActivity());
        // The document URL is built from the domain's base URL and lastInvoiceFind's id, so a
        // print lookup must have completed first.
        String url = TelsarelApp.getInstance().getDomain().getBaseUrl() + "/InventoryJSON/PrintDocument.rails?pageType=1&id=" + lastInvoiceFind.getId();
        htmlPrint.print(url, null);
        printSuccess();
    }

    @Override
    public void retryPrint() {
        // Sends the stored invoice to a freshly chosen print service.
        ReceiptFactory.getPrintService(getContext(), getActivity(), this).printInvoice(lastInvoiceFind);
    }
}
