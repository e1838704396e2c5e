/*
 * Builds a receipt as ESC/POS markup text and sends it to a Bluetooth thermal printer.
 * printInvoice first checks the Bluetooth permission and then hands a configured printer object to
 * an async print task. printInvoiceAsync picks a formatter from the receipt type. Each formatter
 * joins the shared header and item body from basicFormatReceipt, a type-specific code block and
 * the logo footer from footerFormatReceipt.
 */
package cl.telsarel.mobile.utilities.printer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.listeners.PrinterListener;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.InvoiceItem;
import cl.telsarel.mobile.models.ReceiptInvoice;
import cl.telsarel.mobile.utilities.FormatUtil;
import cl.telsarel.mobile.utilities.IReceiptService;
import cl.telsarel.mobile.utilities.Utils;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;

public class PrinterBluetoothMTPII implements IReceiptService {
    /**
     * Request code passed to requestPermissions, so the activity's permission-result callback can
     * tell this request apart from others.
     */
    public final static int PERMISSION_BLUETOOTH = 1;
    private Context context;
    private PrinterListener printerListener;
    private Activity activity;

    public PrinterBluetoothMTPII(Context context, Activity activity, PrinterListener printerListener) {
        this.context = context;
        this.activity = activity;
        this.printerListener = printerListener;
    }

    @Override
    public void printInvoice(ReceiptInvoice receipt) {
        // When permission is missing, this only asks for it and returns without printing, so the
        // caller must call printInvoice again once it is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else {
            // The markup and images are built on the calling thread, before execute hands the
            // finished printer object to the background task.
            new AsyncBluetoothEscPosPrint(context, printerListener).execute(printInvoiceAsync(null, receipt));
        }
    }

    private AsyncEscPosPrinter printInvoiceAsync(DeviceConnection printerConnection, ReceiptInvoice receipt) {
        // The two printers share one configuration. printer converts the signature barcode and
        // carries the text, while printerFooter only converts the logo and is never returned. The
        // 32 characters per line match the 32-dash separator lines.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, 48f, 32, new EscPosCharsetEncoding("ISO8859-2", 39));
        AsyncEscPosPrinter printerFooter = new AsyncEscPosPrinter(printerConnection, 203, 48f, 32, new EscPosCharsetEncoding("ISO8859-2", 39));
        String textPrint = "";
        try {

            // Boleta and BoletaExenta share one layout. A type that matches none of the branches
            // leaves textPrint at its initial value.
            if (DocumentType.Boleta.getIdName().equals(receipt.getType()) || DocumentType.BoletaExenta.getIdName().equals(receipt.getType())) {
                textPrint = formatPrintBoleta(receipt, printer, printerFooter);
            } else if (DocumentType.NotaVenta.getIdName().equals(receipt.getType())) {
                textPrint = formatPrintNotaVenta(receipt, printer, printerFooter);
            } else if (DocumentType.NotaCredito.getIdName().equals(receipt.getType())) {
                textPrint = formatPrintNotaCredito(receipt, printer, printerFooter);
            } else if (DocumentType.Factura.getIdName().equals(receipt.getType())) {
                textPrint = formatPrintFactura(receipt, printer, printerFooter);
            }
        } catch (Exception e) {
            // A formatting exception is shown in a dialog and not rethrown, so the printer is
            // still returned below with whatever text was set.
            new AlertDialog.Builder(context)
                    .setTitle("Error en formato")
                    .setMessage(e.getMessage() + e.getCause())
                    .show();
        }
        return printer.setTextToPrint(textPrint);
    }

    private String formatPrintBoleta(ReceiptInvoice receipt, AsyncEscPosPrinter printer, AsyncEscPosPrinter footer) {
        String value = basicFormatReceipt(receipt, "BOLETA ELECTRONICA");
        value += "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, Utils.getBarCodeBitmap(receipt.getTed())) + "</img>\n";
        value += footerFormatReceipt(footer);
        Log.i("INFO", value);
        return value;
    }

    private String formatPrintNotaVenta(ReceiptInvoice receipt, AsyncEscPosPrinter printer, AsyncEscPosPrinter footer) {
        String value = basicFormatReceipt(receipt, "NOTA DE VENTA");
        // The sales note has no signed stamp, so it prints a Code 128 barcode of "NV-" plus the
        // number instead of a stamp image.
        value += "[C]<barcode type='128' height='10'>NV-" + receipt.getNumber() + "</barcode>\n";
        value += footerFormatReceipt(footer);
        Log.i("INFO", value);
        return value;
    }

    private String formatPrintNotaCredito(ReceiptInvoice receipt, AsyncEscPosPrinter printer, AsyncEscPosPrinter footer) {
        // The embedded newline splits this title over two centered lines.
        String value = basicFormatReceipt(receipt, "NOTA DE CREDITO\n ELECTRONICA");
        value += "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, Utils.getBarCodeBitmap(receipt.getTed())) + "</img>\n";
        value += footerFormatReceipt(footer);
        // Only this document type also logs the raw stamp text before the full markup.
        Log.i("INFO", receipt.getTed());
        Log.i("INFO", value);
        return value;
    }

    private String formatPrintFactura(ReceiptInvoice receipt, AsyncEscPosPrinter printer, AsyncEscPosPrinter footer) {
        String value = basicFormatReceipt(receipt, "FACTURA ELECTRONICA");
        value += "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, Utils.getBarCodeBitmap(receipt.getTed())) + "</img>\n";
        value += footerFormatReceipt(footer);
        Log.i("INFO", value);
        return value;
    }

    private String basicFormatReceipt(ReceiptInvoice receipt, String title) {
        // Header: RUT, title and number in bold medium font, then the issuer's details and the
        // document's reference, date and store lines.
        String value = "[L]\n" +
                "[C]<b><font size='medium'>RUT " + receipt.getEmittedBy().getRut() + "</font></b>\n" +
                "[C]<b><font size='medium'><b>" + title + "<b></font></b>\n" +
                "[C]<b><font size='medium'>Nro: " + receipt.getNumber() + "</font></b>\n" +
                "[C]--------------------------------\n" +
                "[C]<b>" + receipt.getEmittedBy().getName() + "</b>\n" +
                "[C]Casa Matriz:\n " + receipt.getEmittedBy().getAddress() + "\n" +
                "[C]Fono: " + receipt.getEmittedBy().getPhone() + "\n" +
                "[C]Suc: " + receipt.getFacility().getName() +
                "\n[C]Giro: " + receipt.getEmittedBy().getGiro() + " \n" +
                "[C]--------------------------------\n" +
                "[L]Número: " + receipt.getNumber() + " \n" +
                "[L]Ref Id: " + receipt.getReferencesId() + " \n" +
                "[L]Fecha: " + Utils.formatDate(receipt.getDate(), Utils.DATE_YYYY_MM_DD, Utils.DATE_DD_MM_YYYY) + "\n" +
                "[L]Tienda: " + receipt.getFacility().getName() + "\n";
        // The register line is printed only when the receipt has a cash register, so receipts
        // without one are one line shorter.
        if (receipt.getCashRegister() != null)
            value += "[L]Caja: " + receipt.getCashRegister().getName() + "\n";
        value += "[L]Canal: " + receipt.getSaleType().getDescription() + "\n" +
                "[L]Vendedor: " + receipt.getUser().getUsername() + "\n" +
                "[C]--------------------------------\n" +
                "[L]<b>Producto</b> [R]<b>Ctd</b> [R]<b>Subtotal</b>\n" +
                "[C]<u>                                               </u>\n";
        String name;
        for (InvoiceItem item : receipt.getItems()) {
            name = item.getName();
            // Names are cut to 15 characters to leave room for the two right-aligned columns; a
            // 20-character name keeps its first 15.
            if (name.length() > 15)
                name = item.getName().substring(0, 15);
            value += "[L]" + name + "[R]" + item.getQuantity() + "[R]" + FormatUtil.fmtMoney(item.getSubtotal()) + "\n";
        }
        // The totals come from the receipt's own fields and are not summed from the items above.
        value += "[C]--------------------------------\n" +
                "[L]Total Afecto [R]" + FormatUtil.fmtMoney(receipt.getTotalAfecto()) + "\n" +
                "[L]I.V.A 19%    [R]" + FormatUtil.fmtMoney(receipt.getIva()) + "\n" +
                "[L]Monto Total [R]" + FormatUtil.fmtMoney(receipt.getTotal()) + "\n" +
                "[L]\n";
        // Accent cleaning covers only this header and body text; the stamp block and footer that
        // callers append afterward are not passed through it.
        return Utils.cleanAccentMarks(value);
    }

    private String footerFormatReceipt(AsyncEscPosPrinter footer) {
        String value = "[C]Timbre Electrónico SII\n" +
                "[C]Descubre el mejor sistema de ventas e inventario con página web integrada.\n" +
                "[C]Ingresa a www.shopsystem.example\n[C]";
        // The custom logo and the bundled drawable go through different image overloads
        String logoHex;
        // A logo set on the app singleton takes priority; otherwise the bundled drawable is loaded
        // at default density.
        if (TelsarelApp.getInstance().getLogoThermalPrinter() != null)
            logoHex = PrinterTextParserImg.bitmapToHexadecimalString(footer, TelsarelApp.getInstance().getLogoThermalPrinter());
        else
            logoHex = PrinterTextParserImg.bitmapToHexadecimalString(footer,
                    context.getApplicationContext().getResources().getDrawableForDensity(R.drawable.logo_impresora2, DisplayMetrics.DENSITY_DEFAULT));
        // The two empty lines after the logo feed blank paper below the image.
        value += "<img>" + logoHex + "</img>\n[L]\n[L]\n";
        return value;
    }
}
