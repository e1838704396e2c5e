package cl.telsarel.mobile.utilities.printer;

import android.content.Context;

import cl.telsarel.mobile.listeners.PrinterListener;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

/**
 * Clase que gestiona de manera asincrona un bluetooth
 */
public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {

    /**
     * Constructor.
     *
     * @param context         Contexto para lanzar el printer
     * @param printerListener Listener a la respuesta
     */
    public AsyncBluetoothEscPosPrint(Context context, PrinterListener printerListener) {
        super(context, printerListener);
    }

    /**
     * Si el printer no tiene conexión, usa la primera impresora Bluetooth emparejada.
     */
    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... asyncEscPosPrinter) {
        // With no printer passed there is nothing to rebuild, so the task reports no printer.
        if (asyncEscPosPrinter.length == 0) {
            return AsyncEscPosPrint.FINISH_NO_PRINTER;
        }
        // Without a connection, the printer is rebuilt on the first paired Bluetooth device. It
        // keeps dpi, width, characters per line, charset and text. The base class repeats the same
        // fallback and returns FINISH_NO_PRINTER if it still has no connection.
        if (asyncEscPosPrinter[0].getPrinterConnection() == null) {
            publishProgress(AsyncEscPosPrint.PROGRESS_CONNECTING);
            asyncEscPosPrinter[0] = new AsyncEscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), asyncEscPosPrinter[0].getPrinterDpi(), asyncEscPosPrinter[0].getPrinterWidthMM(), asyncEscPosPrinter[0].getPrinterNbrCharactersPerLine(), asyncEscPosPrinter[0].getCharsetEncoding()).setTextToPrint(asyncEscPosPrinter[0].getTextToPrint());
        }
        return super.doInBackground(asyncEscPosPrinter);
    }

}
