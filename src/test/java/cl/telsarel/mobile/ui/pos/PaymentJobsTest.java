/*
 * Drives the point of sale payment flow under Robolectric: the cart, the payment method list, the
 * cash, cheque, card, deferred and split payment forms, printing, direct tickets and the POS
 * settings. Each test gets a Capture from printer(true) or printer(false), signs in with a receipt
 * type set, and scans barcodes into the cart through the fragment's onActivityResult. It then pays
 * and waits for the invoice to appear in backend.store and for the receipt to reach the capture.
 * Pages that the app loads in a WebView are recorded by the PrintedPages shadow, which the class
 * config installs. The static helpers for finding, clicking and reading the fragment on screen,
 * the dialogs and the toolbar are public so other test classes can reuse them.
 */
package cl.telsarel.mobile.ui.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.ReturnItem;
import cl.telsarel.mobile.utilities.ReceiptFactory;

/** Issue 9: pay and close the sale, print the receipt, direct ticket, POS settings. */
@Config(shadows = PaymentJobsTest.PrintedPages.class)
public class PaymentJobsTest extends AppTestCase {

    /** Records the pages HtmlPrint loads (PDF receipts, closure reports) and finishes their loading. */
    @Implements(WebView.class)
    public static class PrintedPages extends ShadowWebView {
        /**
         * Static and shared across tests; clearPrintedPages empties it before each test, so index
         * 0 is the first page loaded in that test.
         */
        public static final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Firing the success callbacks before the real load lets code waiting for the page to
            // finish carry on within the test.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }

    @Before
    public void clearPrintedPages() {
        PrintedPages.urls.clear();
    }

    /** Signs in, picks the 58 mm thermal receipt and scans the given barcodes into the cart. */
    MainActivity posWith(String user, String password, String... barcodes) {
        MainActivity main = signIn(user, password);
        // Receipt type index 2 applies to every sale in a test; the deferred-sale test later
        // switches to index 0.
        app.getSaleSettings().setReceiptType(ReceiptFactory.getReceiptTypes().get(2));
        scan(main, barcodes);
        return main;
    }

    void scan(MainActivity main, String... barcodes) {
        PosFragment pos = (PosFragment) main.getPos();
        for (String barcode : barcodes) {
            // The line count is taken before each scan, so the wait passes only once this barcode
            // has added a line.
            int lines = pos.getSale().getItems().size();
            // The barcode goes in as an activity result with request code 100, as a scanner screen
            // would return it.
            pos.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("barcode", barcode));
            waitFor("line " + barcode, () -> pos.getSale().getItems().size() > lines);
        }
    }

    /** Juan Pérez (credit 50000) as the client, as the client screen returns him. */
    void juanPerez(MainActivity main) {
        PosFragment pos = (PosFragment) main.getPos();
        // Request code 104 with a party JSON acts as the client screen's result, and the wait ends
        // once the fragment has loaded that client's account.
        pos.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("party", "{\"id\":1,\"name\":\"Juan Pérez\",\"rut\":\"15.678.234-3\"}"));
        waitFor("client account", () -> pos.clientAccount != null);
    }

    public static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        // The screen on show is the nav host's primary navigation fragment; idling first finishes
        // any pending navigation so the lookup is current.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static View view(MainActivity main, int id) {
        return shown(main).getView().findViewById(id);
    }

    public static void click(MainActivity main, int id) {
        view(main, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /** Clicks an item of the toolbar menu. */
    public static void menu(MainActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the payment methods list (laid out), by name. */
    static Map<String, View> methods(MainActivity main) {
        RecyclerView list = (RecyclerView) view(main, R.id.payments_recycler_view);
        // Measuring and laying out the list at 1000 by 5000 px makes it bind its rows as children,
        // so getChildCount covers every method listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        // A LinkedHashMap keeps the on-screen order, which the tests compare through the key set's
        // string form; a repeated name would keep only the last row.
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.payment_name)).getText().toString(), list.getChildAt(i));
        }
        return rows;
    }

    /** Clicks the payment method with the given name. */
    public static void pay(MainActivity main, String method) {
        methods(main).get(method).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the split payment screen, adds a payment of the given amount with a card or transfer. */
    static void partial(MainActivity main, String method, String amount) {
        // The fab opens the method list, the picked method's form takes the amount, and accepting
        // it returns to the split screen.
        click(main, R.id.fab);
        pay(main, method);
        type(shown(main).getView(), R.id.amount, amount);
        click(main, R.id.payment_accept_btn);
    }

    /** Picks the given entry of the list dialog on screen. */
    public static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click is given the same value for both position and id.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the error dialog on screen, or null. */
    public static String error() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it has been dismissed, or when it has no
        // text_dialog view, so an open list dialog reads as no error.
        return dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.text_dialog) == null ? null
                : ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString();
    }

    public JsonArray invoices() {
        synchronized (backend.store) {
            // deepCopy returns a snapshot, so callers read it after the lock is released without
            // racing later writes.
            return backend.store.list("invoices").deepCopy();
        }
    }

    JsonObject invoiceSaved(int count) {
        // Waits for exactly count invoices, then returns the one at position count - 1.
        waitFor("invoice " + count, () -> invoices().size() == count);
        return invoices().get(count - 1).getAsJsonObject();
    }

    JsonObject payment(JsonObject invoice, int i) {
        return invoice.getAsJsonArray("payments").get(i).getAsJsonObject();
    }

    /** The receipt, once the printer has all of it and the print task has reported back (its dialog closed). */
    String receiptPrinted(Capture printed) {
        // Both the complete receipt and a closed latest dialog are required; this expects some
        // dialog to have been shown, since getLatestDialog would otherwise return null here.
        waitFor("receipt printed", () -> printed.receipt() != null && !ShadowDialog.getLatestDialog().isShowing());
        return printed.receipt();
    }

    @Test
    public void payCashPrintsTheReceiptAndStartsANewSale() throws IOException {
        Capture printed = printer(true);
        MainActivity main = posWith("admin", "admin123", "7801234000049");
        click(main, R.id.pos_action_pay);
        // Seven methods in screen order, with their labels pinned exactly as shown.
        assertEquals("[Efectivo, Cheque, Tarjeta de Credito, Tarjeta de Debito, Transferencia, Aplazdo, Multipago]",
                methods(main).keySet().toString());

        pay(main, "Efectivo");
        // Cash pays the whole total at once: one BOLETA invoice of 24990 carrying a single cash
        // payment of the same amount.
        JsonObject invoice = invoiceSaved(1);
        assertEquals("BOLETA", invoice.get("type").getAsString());
        assertEquals(24990, invoice.get("total").getAsDouble(), 0);
        assertEquals("Efectivo", payment(invoice, 0).get("paymentMethodType").getAsString());
        assertEquals(24990, payment(invoice, 0).get("amount").getAsDouble(), 0);
        String receipt = receiptPrinted(printed);
        assertTrue(receipt, receipt.contains("BOLETA ELECTRONICA") && receipt.contains("Nro: 1501")
                && receipt.contains("Jeans Clasico") && receipt.contains("Monto Total              $24.990"));
        // After printing, the POS is back on screen with an empty cart and no progress bar.
        assertTrue(shown(main) instanceof PosFragment);
        assertEquals(View.VISIBLE, view(main, R.id.empty_cart).getVisibility());
        assertEquals(View.GONE, view(main, R.id.progress_bar).getVisibility());
    }

    @Test
    public void payByChequeWithBankAndDate() throws IOException {
        Capture printed = printer(true);
        MainActivity main = posWith("admin", "admin123", "7801234000049");
        click(main, R.id.pos_action_pay);
        pay(main, "Cheque");
        assertTrue(shown(main) instanceof CheckPaymentFragment);
        type(shown(main).getView(), R.id.reference_number, "4455667");
        type(shown(main).getView(), R.id.amount, "24990");
        // Opening the bank field shows a list dialog; entry 1 fills the field and is stored below
        // as bankId 2 with that name.
        click(main, R.id.et_state);
        choose(1);
        assertEquals("BancoEstado", text(main, R.id.et_state));
        click(main, R.id.bt_exp_date);
        // The date picker is a framework fragment, so pending transactions are run before it is
        // found by tag.
        main.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Expiration Date");
        // The picker's month is zero-based, so month 0 shows as 01 in the field.
        picker.onDayOfMonthSelected(2030, 0, 15);
        picker.getView().findViewById(R.id.mdtp_ok).performClick();
        assertEquals("15/01/2030", text(main, R.id.bt_exp_date));
        click(main, R.id.bt_submit);

        JsonObject cheque = payment(invoiceSaved(1), 0);
        assertEquals("Cheque", cheque.get("paymentMethodType").getAsString());
        assertEquals("4455667", cheque.get("referenceNumber").getAsString());
        assertEquals(2, cheque.get("bankId").getAsInt());
        assertEquals("BancoEstado", cheque.get("bankName").getAsString());
        // Only the first ten characters, the date part, are compared, so any stored time part is
        // ignored.
        assertEquals("2030-01-15", cheque.get("effectiveDate").getAsString().substring(0, 10));
        assertEquals(24990, cheque.get("amount").getAsDouble(), 0);
        assertTrue(shown(main) instanceof PosFragment);
        receiptPrinted(printed);
    }

    @Test
    public void payByCardWithItsReference() throws IOException {
        Capture printed = printer(true);
        MainActivity main = posWith("admin", "admin123", "7801234000056");
        click(main, R.id.pos_action_pay);
        pay(main, "Tarjeta de Debito");
        // A card paying the whole sale hides the amount field and charges the full 7990.
        assertEquals(View.GONE, view(main, R.id.payment_amount_layout).getVisibility());
        type(shown(main).getView(), R.id.reference_number, "TBK-778");
        click(main, R.id.payment_accept_btn);

        JsonObject card = payment(invoiceSaved(1), 0);
        assertEquals("Tarjeta de Debito", card.get("paymentMethodType").getAsString());
        assertEquals("TBK-778", card.get("referenceNumber").getAsString());
        assertEquals(7990, card.get("amount").getAsDouble(), 0);
        waitFor("receipt", () -> printed.receipt() != null);
        assertTrue(shown(main) instanceof PosFragment);
    }

    @Test
    public void deferredSaleOnTheClientsCreditWithAPdfReceipt() throws IOException {
        printer(false);
        MainActivity main = posWith("admin", "admin123", "7801234000049");
        // Set after the scan and before paying, so this sale's receipt is sent as a page loaded
        // through the WebView rather than printed.
        app.getSaleSettings().setReceiptType(ReceiptFactory.getReceiptTypes().get(0));
        juanPerez(main);
        click(main, R.id.pos_action_pay);
        pay(main, "Aplazdo");

        JsonObject invoice = invoiceSaved(1);
        // The client's id is stored as receivedById, and a deferred sale stores no payments.
        assertEquals(1, invoice.get("receivedById").getAsInt());
        assertEquals(0, invoice.getAsJsonArray("payments").size());
        waitFor("pdf", () -> !PrintedPages.urls.isEmpty());
        // The recorded URL points the print page at invoice 1 with page type 1.
        assertEquals(backend.url() + "/InventoryJSON/PrintDocument.rails?pageType=1&id=1", PrintedPages.urls.get(0));
        assertEquals(View.GONE, view(main, R.id.progress_bar).getVisibility());
        // The next sale starts clean: no client, so no credit either.
        scan(main, "7801234000056");
        click(main, R.id.pos_action_pay);
        pay(main, "Aplazdo");
        assertEquals("Cliente no tiene saldo suficiente en su linea de credito.", error());
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.pos_action_pay);
        pay(main, "Efectivo");
        assertEquals(0, invoiceSaved(2).get("receivedById").getAsInt());
    }

    @Test
    public void printerErrorOffersRetryOrPdf() throws IOException {
        printer(false);
        MainActivity main = posWith("admin", "admin123", "7801234000049");
        click(main, R.id.pos_action_pay);
        pay(main, "Efectivo");
        invoiceSaved(1);
        // With printer(false) printing fails and the error dialog shows; a working capture is
        // swapped in before Retry so the same receipt prints.
        waitFor("printer error", () -> "La aplicación no puede encontrar ninguna impresora conectada.".equals(error()));
        Capture printed = printer(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRetry).performClick();
        waitFor("receipt", () -> printed.receipt() != null);
        assertTrue(printed.receipt().contains("Nro: 1501"));

        printer(false);
        scan(main, "7801234000056");
        click(main, R.id.pos_action_pay);
        pay(main, "Efectivo");
        invoiceSaved(2);
        waitFor("printer error", () -> error() != null);
        // The PDF button loads the print page for invoice 2, and the URL is read right after the
        // click with no wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintPdf).performClick();
        assertEquals(backend.url() + "/InventoryJSON/PrintDocument.rails?pageType=1&id=2", PrintedPages.urls.get(0));
        assertEquals(View.GONE, view(main, R.id.progress_bar).getVisibility());
    }

    @Test
    public void directTicketWhenTheContextCannotInvoice() throws IOException {
        synchronized (backend.store) {
            // Without canInvoice for user 2 the pay action is hidden and only the direct ticket
            // remains, stored as PROFORMA with no payments.
            backend.store.find("users", 2).addProperty("canInvoice", false);
        }
        Capture printed = printer(true);
        MainActivity main = posWith("vendedor", "1234", "7801234000049");
        assertEquals(View.GONE, view(main, R.id.pos_action_pay).getVisibility());
        click(main, R.id.pos_print_ticket);

        JsonObject invoice = invoiceSaved(1);
        assertEquals("PROFORMA", invoice.get("type").getAsString());
        assertEquals(0, invoice.getAsJsonArray("payments").size());
        waitFor("receipt", () -> printed.receipt() != null);
        assertTrue(printed.receipt().contains("NOTA DE VENTA"));
        assertEquals(View.VISIBLE, view(main, R.id.empty_cart).getVisibility());
    }

    @Test
    public void posSettingsAreUsedByTheNextSale() throws IOException {
        Capture printed = printer(true);
        MainActivity main = posWith("admin", "admin123");
        menu(main, R.id.action_setting);
        assertTrue(shown(main) instanceof PosConfigurationFragment);
        assertEquals("Boleta", text(main, R.id.pos_document_type));
        assertEquals("admin", text(main, R.id.pos_config_user));
        click(main, R.id.lyt_doc_type);
        // Entry 2 of the document types shows as "Nota de venta", and the sale below is stored as
        // PROFORMA.
        choose(2);
        click(main, R.id.lyt_sale_type);
        // Entry 1 of the sale types and entry 1 of the salespeople reach the invoice as saleTypeId
        // 2 and userId 2, and the salesperson's name is printed on the receipt.
        choose(1);
        click(main, R.id.lyt_salesperson);
        choose(1);
        assertEquals("Nota de venta", text(main, R.id.pos_document_type));
        assertEquals("Venta web", text(main, R.id.pos_sale_type));
        assertEquals("vendedor", text(main, R.id.pos_config_user));
        main.onBackPressed();
        assertTrue(shown(main) instanceof PosFragment);
        scan(main, "7801234000056");
        click(main, R.id.pos_action_pay);
        pay(main, "Efectivo");

        JsonObject invoice = invoiceSaved(1);
        assertEquals("PROFORMA", invoice.get("type").getAsString());
        assertEquals(2, invoice.get("saleTypeId").getAsInt());
        assertEquals(2, invoice.get("userId").getAsInt());
        waitFor("receipt", () -> printed.receipt() != null);
        assertTrue(printed.receipt(), printed.receipt().contains("Vendedor: vendedor"));
    }

    @Test
    public void splitPaymentShowsTheBalanceAndTheChange() throws IOException {
        Capture printed = printer(true);
        MainActivity main = posWith("admin", "admin123", "7801234000056");
        click(main, R.id.pos_action_pay);
        pay(main, "Multipago");
        assertTrue(shown(main) instanceof MultiPaymentFragment);
        // The balance is red while money is still owed and turns white once the payments exceed
        // the total.
        int red = ContextCompat.getColor(main, android.R.color.holo_red_dark);
        int white = ContextCompat.getColor(main, android.R.color.white);
        assertEquals("$7.990", text(main, R.id.payment_total));
        assertEquals("$7.990", text(main, R.id.payment_balance));
        assertEquals(red, ((TextView) view(main, R.id.payment_balance)).getCurrentTextColor());
        click(main, R.id.fab);
        // The split payment's own list offers five methods, leaving out deferred and split.
        assertEquals("[Efectivo, Cheque, Tarjeta de Credito, Tarjeta de Debito, Transferencia]", methods(main).keySet().toString());
        main.onBackPressed();
        partial(main, "Tarjeta de Credito", "5000");
        // 7990 - 5000 leaves a balance of 2990, still red.
        assertEquals("$2.990", text(main, R.id.payment_balance));
        assertEquals(red, ((TextView) view(main, R.id.payment_balance)).getCurrentTextColor());
        partial(main, "Transferencia", "5000");
        assertEquals("$10.000", text(main, R.id.payment_paid));
        // Paying 5000 + 5000 = 10000 against 7990 gives a balance of -2010, which is the change
        // due.
        assertEquals("-$2.010", text(main, R.id.payment_balance));
        assertEquals(white, ((TextView) view(main, R.id.payment_balance)).getCurrentTextColor());
        click(main, R.id.payment_accept_btn);

        JsonObject invoice = invoiceSaved(1);
        assertEquals("Tarjeta de Credito", payment(invoice, 0).get("paymentMethodType").getAsString());
        assertEquals("Transferencia", payment(invoice, 1).get("paymentMethodType").getAsString());
        assertEquals(5000, payment(invoice, 1).get("amount").getAsDouble(), 0);
        assertEquals(7990, invoice.get("total").getAsDouble(), 0);
        // The stored paid amount is the sum of the parts, even though it is above the total.
        assertEquals(10000, invoice.get("paid").getAsDouble(), 0);
        assertTrue(shown(main) instanceof PosFragment);
        receiptPrinted(printed);
    }

    @Test
    public void splitPaymentFormsRefuseAMissingAmountOrBank() throws IOException {
        Capture printed = printer(true);
        MainActivity main = posWith("admin", "admin123", "7801234000056");
        click(main, R.id.pos_action_pay);
        pay(main, "Multipago");
        // A card payment with no amount is refused and the form stays open.
        click(main, R.id.fab);
        pay(main, "Tarjeta de Credito");
        // Accepting a card with an empty amount is refused, and the form stays open for the amount
        // to be typed.
        click(main, R.id.payment_accept_btn);
        assertEquals("Debe ingresar un monto válido.", error());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(shown(main) instanceof PaymentFragment);
        type(shown(main).getView(), R.id.amount, "5000");
        click(main, R.id.payment_accept_btn);
        assertEquals("$2.990", text(main, R.id.payment_balance));
        // A cheque with no bank or date, then with a decimal amount, is refused too.
        click(main, R.id.fab);
        pay(main, "Cheque");
        type(shown(main).getView(), R.id.amount, "2990");
        click(main, R.id.bt_submit);
        // A cheque with an amount but no bank or date is refused.
        assertEquals("Debe seleccionar el banco y la fecha del cheque.", error());
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.et_state);
        choose(0);
        click(main, R.id.bt_exp_date);
        main.getFragmentManager().executePendingTransactions();
        ((DatePickerDialog) main.getFragmentManager().findFragmentByTag("Expiration Date")).getView().findViewById(R.id.mdtp_ok).performClick();
        // A decimal amount is refused with the same message as a missing one.
        type(shown(main).getView(), R.id.amount, "2990.5");
        click(main, R.id.bt_submit);
        assertEquals("Debe ingresar un monto válido.", error());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(shown(main) instanceof CheckPaymentFragment);
        type(shown(main).getView(), R.id.amount, "2990");
        click(main, R.id.bt_submit);
        // 5000 + 2990 covers 7990 exactly, so the balance shows $0.
        assertEquals("$0", text(main, R.id.payment_balance));
        click(main, R.id.payment_accept_btn);

        JsonObject invoice = invoiceSaved(1);
        assertEquals(5000, payment(invoice, 0).get("amount").getAsDouble(), 0);
        assertEquals("Cheque", payment(invoice, 1).get("paymentMethodType").getAsString());
        assertEquals(2990, payment(invoice, 1).get("amount").getAsDouble(), 0);
        receiptPrinted(printed);
    }

    @Test
    public void saleAboveTheClientsCreditIsRefused() throws IOException {
        Capture printed = printer(true);
        MainActivity main = posWith("admin", "admin123", "7801234000049");
        click(main, R.id.pos_action_pay);
        pay(main, "Aplazdo");
        // Deferred payment with no client is refused as if the credit were short.
        assertEquals("Cliente no tiene saldo suficiente en su linea de credito.", error());
        ShadowDialog.getLatestDialog().dismiss();
        juanPerez(main);
        // With the client set, three scans at 24990 make 74970, which the client's 50000 credit
        // does not cover, so nothing is stored.
        scan(main, "7801234000049", "7801234000049");
        click(main, R.id.pos_action_pay);
        pay(main, "Aplazdo");
        assertEquals("Cliente no tiene saldo suficiente en su linea de credito.", error());
        assertEquals(0, invoices().size());

        click(main, R.id.pos_action_pay);
        pay(main, "Multipago");
        // Paying 25000 by card leaves 74970 - 25000 = 49970 on credit, which fits, so the invoice
        // is stored with the client as receivedById.
        partial(main, "Tarjeta de Credito", "25000");
        click(main, R.id.payment_accept_btn);
        JsonObject invoice = invoiceSaved(1);
        assertEquals(74970, invoice.get("total").getAsDouble(), 0);
        assertEquals(25000, invoice.get("paid").getAsDouble(), 0);
        assertEquals(1, invoice.get("receivedById").getAsInt());
        receiptPrinted(printed);
    }

    @Test
    public void documentTypeIsForcedByTheContext() throws IOException {
        synchronized (backend.store) {
            backend.store.find("users", 2).addProperty("canInvoice", false);
        }
        Capture printed = printer(true);
        MainActivity main = posWith("vendedor", "1234");
        menu(main, R.id.action_setting);
        assertEquals("Nota de venta", text(main, R.id.pos_document_type));
        Dialog before = ShadowDialog.getLatestDialog();
        click(main, R.id.lyt_doc_type);
        // Without canInvoice, tapping the document type opens no dialog: the latest dialog is
        // still the same object.
        assertSame(before, ShadowDialog.getLatestDialog());
        main.onBackPressed();

        scan(main, "7801234000049");
        click(main, R.id.pos_print_ticket);
        invoiceSaved(1);
        // Waits both for the ticket print and for the cart to restart at a total of 0.
        waitFor("ticket printed, new sale", () -> printed.receipt() != null && main.getPos().getTotal() == 0);
        // Returning an item of invoice 1 into the new sale makes the cart total negative.
        main.getPos().returnItems(1, Collections.singletonList(new ReturnItem(1, 1, ReturnItem.Size)));
        waitFor("returned line", () -> main.getPos().getTotal() < 0);
        click(main, R.id.pos_print_ticket);
        // A ticket printed with a negative total is stored as NOTA_CREDITO, referencing invoice 1.
        JsonObject creditNote = invoiceSaved(2);
        assertEquals("NOTA_CREDITO", creditNote.get("type").getAsString());
        assertEquals(1, creditNote.get("referencesId").getAsInt());
        waitFor("credit note printed", () -> printed.text().contains("NOTA DE CREDITO") && !ShadowDialog.getLatestDialog().isShowing());
    }
}
