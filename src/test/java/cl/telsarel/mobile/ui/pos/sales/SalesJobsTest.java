package cl.telsarel.mobile.ui.pos.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Sale;
import cl.telsarel.mobile.models.SaleItem;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.pos.Invoice;
import cl.telsarel.mobile.ui.guias.GuiasJobsTest;
import cl.telsarel.mobile.ui.pos.PosFragment;

/** Issue 10: the sales list (SalesFragment) and what it does with a sale. */
public class SalesJobsTest extends AppTestCase {
    private static final Charset WINDOWS_1252 = Charset.forName("windows-1252");

    /** Posts a sale of the given items (one line each) as the POS does (PosService.addSale) and returns its id. */
    private int sell(String type, int facilityId, double quantity, int... productItemIds) {
        Sale sale = new Sale();
        sale.setFacilityId(facilityId);
        sale.setCashRegisterId(facilityId);
        sale.setDocumentType(type);
        sale.setSaleTypeId(1);
        sale.setUser("admin");
        sale.setReceivedBy(type.equals("FACTURA") ? 2 : 0);
        for (int productItemId : productItemIds) {
            SaleItem line = new SaleItem();
            line.setType("PRODUCT");
            line.setProductItemId(productItemId);
            line.setQuantity(quantity);
            line.setPrice(productItemId == 101 ? 9990 : 7990);
            sale.getItems().add(line);
        }
        int[] id = {0};
        app.getPosService().addSale(sale, new BaseCallback<Invoice>(app) {
            @Override
            public void onSuccess(Invoice invoice) {
                id[0] = invoice.invoiceId;
            }
        });
        waitFor("sale saved", () -> id[0] > 0);
        return id[0];
    }

    /** Copies a stored sale into the stand-in's store, registered daysAgo days ago. */
    private void copySale(int id, int copies, int daysAgo) {
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new java.util.Date(System.currentTimeMillis() - daysAgo * 86400000L));
        synchronized (backend.store) {
            JsonArray all = backend.store.list("invoices");
            for (int k = 0; k < copies; k++) {
                JsonObject copy = backend.store.find("invoices", id).deepCopy();
                copy.addProperty("id", 1000 + all.size());
                copy.addProperty("number", "" + (9000 + all.size()));
                copy.addProperty("registeredDate", date);
                all.add(copy);
            }
        }
    }

    /** Opens the sales list from the drawer and waits for its rows. */
    private SalesFragment openSales(MainActivity main, int rows) {
        drawerItem(main, R.id.nav_sales);
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        SalesFragment sales = (SalesFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        waitFor(rows + " rows", () -> list(sales).getAdapter().getItemCount() == rows);
        return sales;
    }

    private static RecyclerView list(SalesFragment sales) {
        return sales.getView().findViewById(R.id.listInvoice);
    }

    /** The detail panel of the first row, opened from its ⋮ menu. */
    private View detail(SalesFragment sales) {
        pick(list(sales), 0, R.id.action_details);
        View detail = sales.getView().findViewById(R.id.containerSaleDatail);
        waitFor("detail", () -> detail.getVisibility() == View.VISIBLE);
        return detail;
    }

    public static void drawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the ⋮ menu of a row (an androidx PopupMenu: the list in the last window added) and returns its item ids. */
    public static List<Integer> rowMenu(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.bt_expand).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> ids = new ArrayList<>();
        ListView menu = popupMenu(list.getContext());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) ids.add(((MenuItem) menu.getAdapter().getItem(i)).getItemId());
        return ids;
    }

    public static void pick(RecyclerView list, int position, int itemId) {
        int index = rowMenu(list, position).indexOf(itemId);
        popupMenu(list.getContext()).performItemClick(null, index, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView popupMenu(Context context) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets a drawer's slide finish (Robolectric does not draw, so the scroll is driven here). */
    public static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the app's ErrorDialog (TelsarelApp.alert) last shown. */
    public static String alertShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString() : null;
    }

    /** Chooses the 58 mm Bluetooth receipt and pairs a printer; returns what the printer will receive. */
    private ByteArrayOutputStream bluetoothPrinter() throws Exception {
        app.getSaleSettings().setReceiptType(new IdName(2, "Impresora Bluetooth 58 mm"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("MTP-II");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                bytes.write(b);
            }

            @Override
            public void write(byte[] b, int o, int l) {
                bytes.write(b, o, l);
            }
        });
        return bytes;
    }

    /** The receipt the printer received (ESC @ ... GS V 1), as text. */
    private String receipt(ByteArrayOutputStream printed) {
        waitFor("receipt printed", () -> new String(printed.toByteArray(), WINDOWS_1252).endsWith("\u001dV\u0001"));
        return new String(printed.toByteArray(), WINDOWS_1252);
    }

    @Test
    public void listShowsTotalsRowAndNextPageOnScroll() {
        MainActivity main = signIn("admin", "admin123");
        copySale(sell("BOLETA", 1, 2, 101), 54, 0);
        SalesFragment sales = openSales(main, 50);
        assertEquals("55", text(sales.getView(), R.id.textTotalItem));

        list(sales).scrollToPosition(49);
        waitFor("second page and totals row", () -> list(sales).getAdapter().getItemCount() == 56);
        View total = row(list(sales), 55);
        assertEquals(View.GONE, total.findViewById(R.id.layerInvoice).getVisibility());
        assertEquals("$1.098.900", text(total, R.id.textTotalInvoice));
        assertEquals("N° 1501", text(row(list(sales), 54), R.id.textNumber));
    }

    @Test
    public void failedListStopsTheRefreshIndicator() {
        MainActivity main = signIn("admin", "admin123");
        backend.stop();
        drawerItem(main, R.id.nav_sales);
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        SalesFragment sales = (SalesFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        waitFor("failure shown", () -> ShadowDialog.getLatestDialog() != null && alertShown() != null);
        assertFalse(((SwipeRefreshLayout) list(sales).getParent()).isRefreshing());
    }

    @Test
    public void filterDrawerSendsNumberDatesFacilityAndType() {
        MainActivity main = signIn("admin", "admin123");
        int boleta = sell("BOLETA", 1, 1, 101);
        sell("FACTURA", 1, 1, 301);
        sell("BOLETA", 2, 1, 301);
        copySale(boleta, 1, 10);
        // Opening the screen filters by the session's facility and the last two days.
        SalesFragment sales = openSales(main, 3);
        View view = sales.getView();
        RecyclerView list = list(sales);

        DrawerLayout drawer = view.findViewById(R.id.drawer_layout);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btnFilter, 0);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        Spinner type = view.findViewById(R.id.documentTypeSpinner);
        type.setSelection(2); // Todos, Boleta, Factura...
        view.findViewById(R.id.btnApplyFilter).performClick();
        waitFor("facturas", () -> list.getAdapter().getItemCount() == 2);
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.END));
        assertEquals("N° 301", text(row(list, 0), R.id.textNumber));

        type.setSelection(0);
        ((Spinner) view.findViewById(R.id.facilitiesSpinner)).setSelection(0);
        view.findViewById(R.id.editTextDateFrom).performClick();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -15);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.btnApplyFilter).performClick();
        waitFor("every facility, 15 days", () -> list.getAdapter().getItemCount() == 5);

        ((EditText) view.findViewById(R.id.editTextNumberDocument)).setText("1502");
        view.findViewById(R.id.btnApplyFilter).performClick();
        waitFor("number 1502", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Tienda Mall", text(row(list, 0), R.id.textDate).split(" • ")[1]);
    }

    @Test
    public void detailShowsTheSaleAndReprintsItsReceipt() throws Exception {
        MainActivity main = signIn("admin", "admin123");
        sell("BOLETA", 1, 2, 101);
        ByteArrayOutputStream printed = bluetoothPrinter();
        SalesFragment sales = openSales(main, 2);
        View detail = detail(sales);
        assertEquals("#1501", text(detail, R.id.textDocumentNumber));
        assertEquals("Cliente genérico", text(detail, R.id.textCustomerName));
        assertEquals("admin", text(detail, R.id.textSellerName));
        assertEquals("Tienda Centro", text(detail, R.id.textBranchName));
        assertEquals("$19.980", text(detail, R.id.textTotalInvoice));
        assertEquals("Polera Básica Rojo / S", text(row(detail.findViewById(R.id.recyclerViewListDetailItems), 0), R.id.textDescription));

        pick(list(sales), 0, R.id.action_print);
        String receipt = receipt(printed);
        assertTrue(receipt, receipt.contains("BOLETA ELECTRONICA") && receipt.contains("Nro: 1501") && receipt.contains("Polera Basica"));
    }

    @Test
    public void voidMakesAndPrintsACreditNote() throws Exception {
        MainActivity main = signIn("admin", "admin123");
        int id = sell("BOLETA", 1, 2, 101);
        ByteArrayOutputStream printed = bluetoothPrinter();
        SalesFragment sales = openSales(main, 2);

        assertFalse(rowMenu(list(sales), 0).contains(R.id.action_delete));
        pick(list(sales), 0, R.id.action_void);
        confirm(DialogInterface.BUTTON_POSITIVE);
        String receipt = receipt(printed);
        assertTrue(receipt, receipt.contains("NOTA DE CREDITO") && receipt.contains("Nro: 41") && receipt.contains("Ref Id: " + id));
        synchronized (backend.store) {
            assertEquals("ANULADA", backend.store.find("invoices", id).get("status").getAsString());
        }
        waitFor("credit note listed", () -> list(sales).getAdapter().getItemCount() == 3);
        assertEquals("NC", text(row(list(sales), 0), R.id.documentType));
    }

    @Test
    public void emailsADocument() {
        MainActivity main = signIn("admin", "admin123");
        int id = sell("BOLETA", 1, 1, 101);
        SalesFragment sales = openSales(main, 2);

        pick(list(sales), 0, R.id.action_email);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        find(ask.getWindow().getDecorView(), EditText.class).setText("juan@correo.cl");
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("sent", () -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Se envió el correo de forma exitosa.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        synchronized (backend.store) {
            JsonObject mail = backend.store.list("emails").get(0).getAsJsonObject();
            assertEquals(id, mail.get("invoiceId").getAsInt());
            assertEquals("juan@correo.cl", mail.get("to").getAsString());
        }
    }

    /** Ticks a detail line, picks its reason and sets its comment, with no key events. */
    private static void returnLine(View detail, int position, int reasonPosition, String comment) {
        View line = row(detail.findViewById(R.id.recyclerViewListDetailItems), position);
        line.findViewById(R.id.checkBoxItem).performClick();
        ((Spinner) line.findViewById(R.id.spinnerReturnReason)).setSelection(reasonPosition);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) line.findViewById(R.id.editTextReturnReasonComment)).setText(comment);
    }

    @Test
    public void returnsTheChosenLinesToThePos() {
        MainActivity main = signIn("admin", "admin123");
        PosFragment pos = (PosFragment) main.getPos();
        int id = sell("BOLETA", 1, 2, 101, 301);
        // The calculator, visited before, is not where the return goes.
        drawerItem(main, R.id.nav_calculator);
        SalesFragment sales = openSales(main, 2);
        View detail = detail(sales);
        returnLine(detail, 1, 1, "Le queda chico");
        detail.findViewById(R.id.btnReverse).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView cart = pos.getView().findViewById(R.id.pos_recycler_view);
        waitFor("return in the cart", () -> cart.getAdapter().getItemCount() == 1);
        assertEquals(R.id.nav_pos, NavHostFragment.findNavController(pos).getCurrentDestination().getId());
        assertEquals("Gorro de Lana Pudú", text(row(cart, 0), R.id.category_name));
        assertEquals("-2", text(row(cart, 0), R.id.qty_btn));
        assertEquals("-$15.980", text(pos.getView(), R.id.pos_header_total));
        Sale sale = pos.getSale();
        assertEquals("Devolución: Le queda chico", sale.getItems().get(0).getComment());
        assertEquals(id, sale.getReferenceDocuments().get(0).getId());
        assertEquals("NOTA_CREDITO", sale.getDocumentType());
    }

    @Test
    public void returnNeedsALineAndAComment() {
        MainActivity main = signIn("admin", "admin123");
        sell("BOLETA", 1, 1, 101);
        SalesFragment sales = openSales(main, 2);
        View detail = detail(sales);
        View reverse = detail.findViewById(R.id.btnReverse);

        reverse.performClick();
        assertEquals("Debe seleccionar al menos un item para anular.", alertShown());
        assertEquals(View.VISIBLE, reverse.getVisibility());

        returnLine(detail, 0, 0, "");
        reverse.performClick();
        assertEquals("Debe indicar un comentario para anular.", alertShown());
        assertEquals(R.id.nav_sales, NavHostFragment.findNavController(sales).getCurrentDestination().getId());
    }

    @Test
    public void freePlanRowMenusOfferDeleteInsteadOfVoid() {
        synchronized (backend.store) {
            JsonObject licence = new JsonObject();
            licence.addProperty("id", 10);
            backend.store.list("domains").get(0).getAsJsonObject().add("license", licence);
        }
        MainActivity main = signIn("admin", "admin123");
        int id = sell("BOLETA", 1, 1, 101);
        SalesFragment sales = openSales(main, 2);

        assertFalse(rowMenu(list(sales), 0).contains(R.id.action_void));
        pick(list(sales), 0, R.id.action_delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("list reloaded, empty", () -> list(sales).getAdapter().getItemCount() == 0 && !((SwipeRefreshLayout) list(sales).getParent()).isRefreshing());
        synchronized (backend.store) {
            assertNull(backend.store.find("invoices", id));
        }
        RecyclerView guias = GuiasJobsTest.openGuias(main);
        waitFor("guías", () -> guias.getAdapter().getItemCount() == 2);
        List<Integer> guiaMenu = rowMenu(guias, 0);
        assertTrue(guiaMenu.contains(R.id.action_delete) && !guiaMenu.contains(R.id.action_void));
    }
}
