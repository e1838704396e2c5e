package cl.telsarel.mobile.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.security.IKeyChainAliasCallback;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.listeners.PrinterListener;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.services.dtos.pos.Invoice;
import cl.telsarel.mobile.ui.device.PrinterBluetoothFragment;
import cl.telsarel.mobile.ui.pos.PosFragment;
import cl.telsarel.mobile.utilities.IReceiptService;
import cl.telsarel.mobile.utilities.ReceiptFactory;
import cl.telsarel.mobile.utilities.printer.PrinterBluetooth93B4;
import cl.telsarel.mobile.utilities.printer.PrinterBluetoothMTPII;
import cl.telsarel.mobile.utilities.printer.PrinterPdf;

/** Issue 13: the Bluetooth printer and the settings screen. */
public class PrinterSettingsJobsTest extends AppTestCase {

    private static Fragment open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return current(main);
    }

    private static Fragment current(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pairPrintTheTestPageAndUnpair() throws Exception {
        Capture printed = printer(true);
        MainActivity main = signIn("admin", "admin123");
        View screen = open(main, R.id.nav_printer).getView();

        screen.findViewById(R.id.btnPiarUnpair).performClick();
        ScanningActivity scanning = started(ScanningActivity.class);
        ListView devices = (ListView) ((ViewGroup) scanning.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(devices).performItemClick(0);
        assertTrue(scanning.isFinishing());
        assertEquals("00:11:22:33:44:55", Printooth.INSTANCE.getPairedPrinter().getAddress());

        screen.findViewById(R.id.btnPrint).performClick();
        waitFor("test page", () -> printed.text().split("Mobile POS", -1).length == 3);
        assertTrue(printed.text().contains("Prueba Impresión: Telsarel\n"));
        assertEquals("Un-pair MTP-II", text(screen, R.id.btnPiarUnpair));

        screen.findViewById(R.id.btnPiarUnpair).performClick();
        assertFalse(Printooth.INSTANCE.hasPairedPrinter());
    }

    @Test
    public void settingsShowTheServerAndKeepTheReceiptTypeForTheNextReceipt() throws Exception {
        Capture printed = printer(true);
        MainActivity main = signIn("admin", "admin123");
        View screen = open(main, R.id.nav_settings).getView();
        assertEquals(backend.hostName(), text(screen, R.id.domain_url_txt));
        assertEquals("Pyme", text(screen, R.id.plan_txt));
        assertEquals("24.0", text(screen, R.id.version_txt));
        assertEquals("PDF (impresora de Android)", text(screen, R.id.receipt_type_txt));

        screen.findViewById(R.id.lyt_receipt_type).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 2, 2);
        assertEquals("Impresora Bluetooth 58 mm", text(screen, R.id.receipt_type_txt));
        String stored = app.getSharedPreferences("telsarel", Context.MODE_PRIVATE).getString("settings", "");
        assertTrue(stored, stored.contains("\"receiptType\":{\"id\":2"));

        PosFragment pos = (PosFragment) open(main, R.id.nav_pos);
        pos.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("barcode", "7801234000049"));
        waitFor("cart line", () -> pos.getSale().getItems().size() == 1);
        pos.getView().findViewById(R.id.pos_action_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView methods = current(main).getView().findViewById(R.id.payments_recycler_view);
        methods.findViewHolderForAdapterPosition(0).itemView.performClick();  // Efectivo
        waitFor("receipt", () -> printed.receipt() != null);
        String receipt = printed.text();  // 58 mm: 32 characters a line
        assertTrue(receipt, receipt.contains("\n\u001Ba\u0000Jeans Clasico    1.0     $24.990\n"));
        assertTrue(receipt, receipt.contains("\u0001--------------------------------\n"));
    }

    @Test
    public void siiActivationAsksTheKeyChainForTheCertificate() throws Exception {
        MainActivity main = signIn("admin", "admin123");
        View screen = open(main, R.id.nav_settings).getView();
        screen.findViewById(R.id.enable_sii_switch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.enable_sii_switch).getVisibility());
        // The certificate is the device key chain's choice; it answers on a binder thread, here
        // with none.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", chooser.getAction());
        assertEquals("com.android.keychain", chooser.getPackage());
        IKeyChainAliasCallback response = IKeyChainAliasCallback.Stub.asInterface(chooser.getExtras().getBinder("response"));
        Thread binder = new Thread(() -> {
            try {
                response.alias(null);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        binder.start();
        binder.join();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("Usted no tiene un certificado"));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.enable_sii_switch).getVisibility());
    }

    @Test
    public void receiptFactoryPicksThePrinterOfTheStoredReceiptType() {
        MainActivity main = signIn("admin", "admin123");
        assertTrue(ReceiptFactory.getPrintService(main, main, null) instanceof PrinterPdf);  // nothing chosen yet
        app.getSaleSettings().setReceiptType(new IdName(1, "Impresora Bluetooth 80 mm"));
        assertTrue(ReceiptFactory.getPrintService(main, main, null) instanceof PrinterBluetooth93B4);
        app.getSaleSettings().setReceiptType(new IdName(2, "Impresora Bluetooth 58 mm"));
        assertTrue(ReceiptFactory.getPrintService(main, main, null) instanceof PrinterBluetoothMTPII);
    }

    @Test
    public void escPosReceiptTextForEachDocumentType() throws Exception {
        Capture printed = printer(true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Invoice invoice = new Gson().fromJson("{number:'1501', ted:'<TED>1501</TED>', date:'2024-03-05T10:20:30',"
                + " emittedBy:{rut:'76.543.210-3', name:'Comercial Andes SpA', address:'Av. Providencia 1234', phone:'+56 2 2345 6789', giro:'Vestuario'},"
                + " facility:{id:1, name:'Tienda Centro'}, cashRegister:{id:1, name:'Caja 1'}, saleType:{id:1, description:'Venta en tienda'},"
                + " user:{id:1, username:'admin'}, items:[{name:'Jeans Clásico Patagonia Wear', quantity:1, subtotal:24990}],"
                + " totalAfecto:21000, iva:3990, total:24990}", Invoice.class);
        PrinterListener listener = new PrinterListener() {
            public void printSuccess() {
            }

            public void onPrinterBluetoothError(String error) {
                throw new AssertionError(error);
            }

            public void retryPrint() {
            }

            public void printPdf() {
            }
        };
        String[][] expected = {
                {"BOLETA", "BOLETA ELECTRONICA"}, {"BOLETA_EXENTA", "BOLETA ELECTRONICA"}, {"PROFORMA", "NOTA DE VENTA"},
                {"NOTA_CREDITO", "NOTA DE CREDITO\n"}, {"FACTURA", "FACTURA ELECTRONICA"}};
        IReceiptService[] printers = {new PrinterBluetooth93B4(screen, screen, listener), new PrinterBluetoothMTPII(screen, screen, listener)};
        String[] lines = {"\u0000Jeans Clasico Patagonia    1.0        $24.990\n", "\u0000Jeans Clasico P  1.0     $24.990\n"};
        // ESC t: the 80 mm printer keeps the default WPC1252 (16), the 58 mm one its ISO8859-2 (39).
        String[] codeTables = {"\u001b@\u001bt\u0010", "\u001b@\u001bt\u0027"};
        for (int p = 0; p < printers.length; p++) {
            for (String[] type : expected) {
                invoice.setType(type[0]);
                printers[p].printInvoice(invoice);
                waitFor(type[0], () -> printed.receipt() != null);
                String receipt = printed.text();
                printed.bytes.reset();
                assertTrue(type[0] + receipt, receipt.startsWith(codeTables[p]));
                assertTrue(type[0] + receipt, receipt.contains(type[1]));
                assertTrue(type[0] + receipt, receipt.contains(lines[p]));
                assertEquals(type[0], type[0].equals("PROFORMA"), receipt.contains("{BNV-1501"));
            }
        }
    }
}
