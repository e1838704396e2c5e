/*
 * Maps the receipt type stored in the sale settings to a printer implementation. getReceiptTypes
 * lists the choices, and getPrintService builds a new printer with the given listener on each
 * call. Id 1 and id 2 select the two Bluetooth printers; 0 and any unknown id fall back to PDF.
 */
package cl.telsarel.mobile.utilities;

import android.app.Activity;
import android.content.Context;

import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.listeners.PrinterListener;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.utilities.printer.PrinterBluetooth93B4;
import cl.telsarel.mobile.utilities.printer.PrinterBluetoothMTPII;
import cl.telsarel.mobile.utilities.printer.PrinterPdf;

import java.util.ArrayList;
import java.util.List;

/**
 * Receipt types offered in the settings; the chosen IdName is stored in SaleSettings.receiptType
 * and its id selects the printer.
 */
public class ReceiptFactory {
    /**
     * These ids are what the settings store, so changing a value changes which printer an already
     * saved setting selects.
     */
    private static final int PDF = 0;
    private static final int BLUETOOTH_80MM = 1;
    private static final int BLUETOOTH_58MM = 2;

    /**
     * The first entry is the default while no type has been chosen.
     */
    public static List<IdName> getReceiptTypes() {
        List<IdName> types = new ArrayList<>();
        types.add(new IdName(PDF, "PDF (impresora de Android)"));
        types.add(new IdName(BLUETOOTH_80MM, "Impresora Bluetooth 80 mm"));
        types.add(new IdName(BLUETOOTH_58MM, "Impresora Bluetooth 58 mm"));
        return types;
    }

    public static IReceiptService getPrintService(Context context, Activity activity, PrinterListener listener) {
        // The setting is read on every call, so a change applies to the next print; getReceiptType
        // must not return null here.
        switch (TelsarelApp.getInstance().getSaleSettings().getReceiptType().getId()) {
            case BLUETOOTH_80MM:
                return new PrinterBluetooth93B4(context, activity, listener);
            case BLUETOOTH_58MM:
                return new PrinterBluetoothMTPII(context, activity, listener);
            default:
                // Unlike the Bluetooth printers, the PDF printer is built without the context.
                return new PrinterPdf(activity, listener);
        }
    }
}
