/*
 * Turns a ReceiptInvoice into ESC/POS tagged text and prints it over Bluetooth. printInvoice
 * checks the Bluetooth permission and, once it is granted, builds the text on the calling thread
 * and hands it to an AsyncBluetoothEscPosPrint task. The document type selects one of four
 * formatters. Each formatter shares a header, item table and totals from basicFormatReceipt,
 * appends its own barcode or image, and ends with the logo footer from footerFormatReceipt.
 * Results reach the caller only through the PrinterListener.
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

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;

public class PrinterBluetooth93B4 implements IReceiptService {

    /**
     * Request code passed to requestPermissions, so the activity can tell this Bluetooth
     * permission result apart from other requests.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    private Context context;
    private Activity activity;
    private PrinterListener printerListener;

    public PrinterBluetooth93B4(Context context, Activity activity, PrinterListener printerListener) {
        this.context = context;
        this.activity = activity;
        this.printerListener = printerListener;
    }


    @Override
    public void printInvoice(ReceiptInvoice receiptInvoice) {

        // Without the permission, the method only requests it and returns. Nothing is printed, and
        // the caller must call printInvoice again after the grant.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else {
            // The text is built with a null connection, so the Bluetooth task rebuilds the printer
            // on the first paired device before printing.
            new AsyncBluetoothEscPosPrint(context, printerListener)
                    .execute(this.printInvoiceAsync(null, receiptInvoice));
        }
    }


    private AsyncEscPosPrinter printInvoiceAsync(DeviceConnection printerConnection, ReceiptInvoice receiptInvoice) {
        // 203 dpi, 72 mm printable width and 45 characters per line. The width and dpi set how
        // wide the embedded barcode image is scaled.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, 72f, 45);
        // Same dpi and line length but a 48 mm width. It is used only to scale the footer logo, so
        // the logo prints narrower than the barcode.
        AsyncEscPosPrinter footerPrinter = new AsyncEscPosPrinter(printerConnection, 203, 48f, 45);

        // Stays empty when the type matches none of the branches or formatting throws, so an empty
        // job is still sent to the printer.
        String formatPrint = "";

        try {
            // Boleta and BoletaExenta share one layout. Type ids are compared against
            // receiptInvoice.getType(), so a null type matches nothing.
            if (DocumentType.Boleta.getIdName().equals(receiptInvoice.getType()) || DocumentType.BoletaExenta.getIdName().equals(receiptInvoice.getType())) {
                formatPrint = this.formatPrintBoleta(receiptInvoice, printer, footerPrinter);
            } else if (DocumentType.NotaVenta.getIdName().equals(receiptInvoice.getType())) {
                formatPrint = this.formatPrintNotaVenta(receiptInvoice, printer, footerPrinter);
            } else if (DocumentType.NotaCredito.getIdName().equals(receiptInvoice.getType())) {
                formatPrint = this.formatPrintNotaCredito(receiptInvoice, printer, footerPrinter);
            } else if (DocumentType.Factura.getIdName().equals(receiptInvoice.getType())) {
                formatPrint = this.formatPrintFactura(receiptInvoice, printer, footerPrinter);
            }
        } catch (Exception e) {
            // A formatting error shows an alert with the message and cause, but execution
            // continues and the empty text is returned.
            new AlertDialog.Builder(context).setTitle("Error en formato").setMessage(e.getMessage() + e.getCause()).show();
        }

        return printer.setTextToPrint(formatPrint);

    }


    /**
     * Layout: shared header and items, then a centered image built from the invoice's TED, then
     * the footer.
     */
    private String formatPrintBoleta(ReceiptInvoice receiptInvoice, AsyncEscPosPrinter printer, AsyncEscPosPrinter footerPrinter) {

        String formatPrint = this.basicFormatReceipt(receiptInvoice, "BOLETA ELECTRONICA");
        // The bitmap from getTed() is converted to hex using the 72 mm printer's width, then
        // wrapped in img tags for the parser.
        formatPrint += "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, Utils.getBarCodeBitmap(receiptInvoice.getTed())) + "</img>\n";
        formatPrint += this.footerFormatReceipt(footerPrinter);

        Log.i("INFO", formatPrint);

        return formatPrint;
    }

    private String formatPrintNotaVenta(ReceiptInvoice receiptInvoice, AsyncEscPosPrinter printer, AsyncEscPosPrinter footerPrinter) {
        String formatPrint = this.basicFormatReceipt(receiptInvoice, "NOTA DE VENTA");
        // This type has no TED image. The printer draws a Code 128 barcode itself from "NV-" plus
        // the document number, for example NV-1532.
        formatPrint += "[C]<barcode type='128' height='10'>NV-" + receiptInvoice.getNumber() + "</barcode>\n";
        formatPrint += this.footerFormatReceipt(footerPrinter);

        Log.i("INFO", formatPrint);
        return formatPrint;
    }

    private String formatPrintNotaCredito(ReceiptInvoice receiptInvoice, AsyncEscPosPrinter printer, AsyncEscPosPrinter footerPrinter) {
        // The embedded newline splits the title over two centered lines.
        String formatPrint = this.basicFormatReceipt(receiptInvoice, "NOTA DE CREDITO\n ELECTRONICA");
        formatPrint += "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, Utils.getBarCodeBitmap(receiptInvoice.getTed())) + "</img>\n";
        formatPrint += this.footerFormatReceipt(footerPrinter);

        // Unlike the other formatters, this one also logs the raw TED string before the full text.
        Log.i("INFO", receiptInvoice.getTed());
        Log.i("INFO", formatPrint);
        return formatPrint;
    }


    private String formatPrintFactura(ReceiptInvoice receiptInvoice, AsyncEscPosPrinter printer, AsyncEscPosPrinter footerPrinter) {
        String formatPrint = this.basicFormatReceipt(receiptInvoice, "FACTURA ELECTRONICA");
        formatPrint += "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, Utils.getBarCodeBitmap(receiptInvoice.getTed())) + "</img>\n";
        formatPrint += this.footerFormatReceipt(footerPrinter);

        Log.i("INFO", formatPrint);
        return formatPrint;
    }


    /**
     * Builds the shared body: emitter RUT and name, the document number, branch and register, the
     * item table and totals. The underlined blanks draw separator rules. The whole string passes
     * through Utils.cleanAccentMarks before it is returned; the barcode and footer added later do
     * not.
     */
    private String basicFormatReceipt(ReceiptInvoice receiptInvoice, String titleNumeration) {
        String invoice =
                "[L]\n" +
                        "[C]<b><font size='big'>RUT " + receiptInvoice.getEmittedBy().getRut() + "</font></b>\n" +
                        "[C]<b><font size='big'><b>" + titleNumeration + "<b></font></b>\n" +
                        "[C]<b><font size='big'>Nro: " + receiptInvoice.getNumber() + "</font></b>\n" +
                        "[C]<u>                                               </u>\n" +
                        "[L]\n" +
                        "[C]<b>" + receiptInvoice.getEmittedBy().getName() + "</b>\n" +
                        "[C]Casa Matriz: " + receiptInvoice.getEmittedBy().getAddress() + "\n" +
                        "[C]Fono: " + receiptInvoice.getEmittedBy().getPhone() + "\n" +
                        "[C]Suc: " + receiptInvoice.getFacility().getName() + "\n" +
                        "[C]Giro: " + receiptInvoice.getEmittedBy().getGiro() + " \n" +
                        "[C]<u>                                               </u>\n" +
                        "[L]\n" +
                        "[L]Número: " + receiptInvoice.getNumber() + " \n" +
                        "[L]Ref Id: " + receiptInvoice.getReferencesId() + " \n" +
                        "[L]Fecha: " + Utils.formatDate(receiptInvoice.getDate(), Utils.DATE_YYYY_MM_DD, Utils.DATE_DD_MM_YYYY) + "\n" +
                        "[L]Tienda: " + receiptInvoice.getFacility().getName() + "\n";

        // The register line is printed only when the invoice has a cash register, so it may be
        // missing.
        if (receiptInvoice.getCashRegister() != null)
            invoice += "[L]Caja: " + receiptInvoice.getCashRegister().getName() + "\n";

        invoice +=
                "[L]Canal: " + receiptInvoice.getSaleType().getDescription() + "\n" +
                        "[L]Vendedor: " + receiptInvoice.getUser().getUsername() + "\n" +
                        "[L]\n" +
                        "[C]<u>                                               </u>\n" +
                        "[L]<b>Producto</b> [R]<b>Ctd</b> [R]<b>Subtotal</b>\n" +
                        "[C]<u>                                               </u>\n";

        for (InvoiceItem item : receiptInvoice.getItems()) {
            // Names longer than 24 characters are cut to their first 24, so a 30-character name
            // keeps 24 and leaves room for the quantity and subtotal columns. A null name would
            // throw.
            String name = item.getName().length() > 24 ? item.getName().substring(0, 24) : item.getName();
            invoice += "[L]" + name + "[R]" + item.getQuantity() + "[R]" + FormatUtil.fmtMoney(item.getSubtotal()) + "\n";
        }


        // Totals come straight from the invoice fields; nothing here computes or checks them
        // against the item subtotals.
        invoice +=
                "[C]<u>                                               </u>\n" +
                        "[L]Total Afecto [R]" + FormatUtil.fmtMoney(receiptInvoice.getTotalAfecto()) + "\n" +
                        "[L]I.V.A 19%    [R]" + FormatUtil.fmtMoney(receiptInvoice.getIva()) + "\n" +
                        "[L]Monto Total [R]" + FormatUtil.fmtMoney(receiptInvoice.getTotal()) + "\n" +
                        "[L]\n";


        return Utils.cleanAccentMarks(invoice);
    }

    /**
     * Builds the closing lines. It uses the app-wide thermal logo when one is set, and otherwise
     * the bundled drawable loaded at medium density, scaled to the 48 mm footer printer.
     */
    private String footerFormatReceipt(AsyncEscPosPrinter footerPrinter) {
        // 48mm por 45
        String footerImage;
        if(TelsarelApp.getInstance().getLogoThermalPrinter() != null) {
            footerImage = PrinterTextParserImg.bitmapToHexadecimalString(footerPrinter, TelsarelApp.getInstance().getLogoThermalPrinter());
        } else {
            footerImage = PrinterTextParserImg.bitmapToHexadecimalString(footerPrinter, this.context.getApplicationContext().getResources().getDrawableForDensity(R.drawable.logo_impresora2, DisplayMetrics.DENSITY_MEDIUM));
        }

        // This text is not passed through cleanAccentMarks, so its accented characters are sent as
        // written. The two blank left lines feed paper before the cut.
        String footer =
            "[C]Timbre Electrónico SII\n" +
                    "[C]Descubre el mejor sistema de ventas e inventario con página web integrada.\n" +
                    "[C]Ingresa a www.ventas.example\n" +
                    "[C]<img>" + footerImage + "</img>\n" +
                    "[L]\n" +
                    "[L]\n";

        return footer;
    }


}
