/*
 * Runs one ESC/POS print job on a background thread and reports its progress and outcome on the UI
 * thread. onPreExecute opens a horizontal progress dialog. doInBackground resolves a connection,
 * builds an EscPosPrinter, prints the formatted text and publishes PROGRESS codes along the way;
 * onProgressUpdate turns each code into a dialog message and bar position. doInBackground returns
 * one FINISH code, which onPostExecute maps to a PrinterListener callback after closing the
 * dialog. The PROGRESS and FINISH constants reuse the same numbers, so each set only has meaning
 * in its own callback.
 */
package cl.telsarel.mobile.utilities.printer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.telsarel.mobile.listeners.PrinterListener;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.lang.ref.WeakReference;

/**
 * Asyntask que gestion el printer
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, Integer> {

    /**
     * Progreso de Succes del printer
     */
    protected static final int FINISH_SUCCESS = 1;
    /**
     * Progreso de Error sin el printer
     */
    protected static final int FINISH_NO_PRINTER = 2;
    /**
     * Progreso de Error de desconexion del EscPos
     */
    protected static final int FINISH_PRINTER_DISCONNECTED = 3;
    /**
     * Progreso de Error de parseo
     */
    protected static final int FINISH_PARSER_ERROR = 4;
    /**
     * Progreso de Error de encodeo
     */
    protected static final int FINISH_ENCODING_ERROR = 5;
    /**
     * Progreso de Error de barcode
     */
    protected static final int FINISH_BARCODE_ERROR = 6;
    /**
     * Progreso de Printer conectandose
     */
    protected static final int PROGRESS_CONNECTING = 1;
    /**
     * Progreso de Printer conectado
     */
    protected static final int PROGRESS_CONNECTED = 2;
    /**
     * Progreso de Printer imprimiendo
     */
    protected static final int PROGRESS_PRINTING = 3;
    /**
     * Progreso de Printer finalziado
     */
    protected static final int PROGRESS_PRINTED = 4;
    /**
     * The context is held weakly so a pending task does not keep a finished screen in memory.
     * onPreExecute and onPostExecute skip their UI work once it has been cleared.
     */
    protected WeakReference<Context> weakContext;
    protected PrinterListener printerListener;

    /**
     * Constructor.
     *
     * @param context screen a lanzar, Activity
     * @param printerListener Sistemas de listener a aguardar respuesta
     */
    public AsyncEscPosPrint(Context context, PrinterListener printerListener) {
        this.weakContext = new WeakReference<>(context);
        this.printerListener = printerListener;
    }

    /**
     * Created in onPreExecute only if it is still null and the context is alive. onPostExecute
     * dismisses it and resets it to null.
     */
    protected ProgressDialog dialog;

    /**
     * Metodo que realiza el proceso asyncrono
     *
     * @param asyncEscPosPrinter Printers a imprimir
     * @return Respuesta con estado
     */
    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... asyncEscPosPrinter) {
        // With no printer argument, the method returns before publishing any progress, and
        // onPostExecute reports the no-printer message.
        if (asyncEscPosPrinter.length == 0) {
            return AsyncEscPosPrint.FINISH_NO_PRINTER;
        }

        // Reports the connecting step at value 1 of the bar's maximum of 4.
        publishProgress(AsyncEscPosPrint.PROGRESS_CONNECTING);

        AsyncEscPosPrinter printer = asyncEscPosPrinter[0];

        try {
            DeviceConnection deviceConnection = printer.getPrinterConnection();

            // A printer built without a connection falls back to the first paired Bluetooth
            // printer the library finds.
            if (deviceConnection == null) {
                deviceConnection = BluetoothPrintersConnections.selectFirstPaired();
            }

            // If no paired printer is found, the method returns FINISH_NO_PRINTER instead of
            // throwing, and the listener gets the "no printer found" message.
            if (deviceConnection == null) {
                return AsyncEscPosPrint.FINISH_NO_PRINTER;
            } else {
                EscPosPrinter escPosPrinter;
                // A null charset uses the four-argument constructor, so the library keeps its own
                // default encoding. Otherwise the stored encoding is passed through.
                if (printer.getCharsetEncoding() == null) {
                    escPosPrinter = new EscPosPrinter(deviceConnection, printer.getPrinterDpi(), printer.getPrinterWidthMM(), printer.getPrinterNbrCharactersPerLine());
                } else {
                    escPosPrinter = new EscPosPrinter(deviceConnection, printer.getPrinterDpi(), printer.getPrinterWidthMM(), printer.getPrinterNbrCharactersPerLine(), printer.getCharsetEncoding());
                }
                publishProgress(AsyncEscPosPrint.PROGRESS_PRINTING);
                // The library parses the tagged text (alignment markers, bold, images, barcodes),
                // sends it to the device and cuts the paper. Its checked failures are mapped to
                // FINISH codes below.
                escPosPrinter.printFormattedTextAndCut(printer.getTextToPrint());
                publishProgress(AsyncEscPosPrint.PROGRESS_PRINTED);
            }
        } catch (EscPosConnectionException e) {
            e.printStackTrace();
            return AsyncEscPosPrint.FINISH_PRINTER_DISCONNECTED;
        } catch (EscPosParserException e) {
            e.printStackTrace();
            return AsyncEscPosPrint.FINISH_PARSER_ERROR;
        } catch (EscPosEncodingException e) {
            e.printStackTrace();
            return AsyncEscPosPrint.FINISH_ENCODING_ERROR;
        } catch (EscPosBarcodeException e) {
            e.printStackTrace();
            return AsyncEscPosPrint.FINISH_BARCODE_ERROR;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("ERROR", String.valueOf(e.getMessage()));
            return AsyncEscPosPrint.FINISH_PARSER_ERROR;
        }
        // Reached only when printing finished without an early return or exception.
        return AsyncEscPosPrint.FINISH_SUCCESS;
    }

    /**
     * Método que crea y muestra el ProgressDialog
     */
    @Override
    protected void onPreExecute() {
        // The null check prevents a second dialog when one already exists. If the context is gone,
        // no dialog is shown at all.
        if (dialog == null) {
            Context context = weakContext.get();
            if (context == null) return;
            dialog = new ProgressDialog(context);
            dialog.setTitle("Impresión en progreso...");
            dialog.setMessage("...");
            // The bar shows its progress as "current / max". For example, the printing step shows
            // "3 / 4".
            dialog.setProgressNumberFormat("%1d / %2d");
            dialog.setCancelable(false);
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
        }
    }

    /**
     * Método que actualiza el diálogo al progresar en la impresión
     * @param progress estado del progreso
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Each known PROGRESS code sets a message. An unknown value keeps the previous message,
        // but the bar is still moved to that value.
        switch (progress[0]) {
            case PROGRESS_CONNECTING:
                dialog.setMessage("Conectando a Impresora...");
                break;
            case PROGRESS_CONNECTED:
                dialog.setMessage("Impresora conectada..");
                break;
            case PROGRESS_PRINTING:
                dialog.setMessage("Imprimiendo...");
                break;
            case PROGRESS_PRINTED:
                dialog.setMessage("Impresión finalizada...");
                break;
        }
        dialog.setProgress(progress[0]);
        // The maximum is set to the last step, so PROGRESS_PRINTED fills the bar.
        dialog.setMax(PROGRESS_PRINTED);
    }

    /**
     *
     * @param result Respuesta de impresión
     */
    @Override
    protected void onPostExecute(Integer result) {
        // The dialog is closed before the context check, so it is dismissed even if the screen
        // went away.
        dialog.dismiss();
        dialog = null;
        Context context = weakContext.get();

        // If the context has been collected, the listener receives no callback for this job.
        if (context == null) return;

        // Success calls printSuccess. Every other known FINISH code calls onPrinterBluetoothError
        // with a Spanish message, and an unknown code triggers no callback.
        switch (result) {
            case FINISH_SUCCESS:
                printerListener.printSuccess();
                break;
            case FINISH_NO_PRINTER:
                printerListener.onPrinterBluetoothError("La aplicación no puede encontrar ninguna impresora conectada.");
                break;
            case FINISH_PRINTER_DISCONNECTED:
                printerListener.onPrinterBluetoothError("Fallo de conexión. No ha sido posible conectarse a la impresora.");
                break;
            case FINISH_PARSER_ERROR:
                printerListener.onPrinterBluetoothError("Formato no validao. El formato de impresión contiene errores.");
                break;
            case FINISH_ENCODING_ERROR:
                printerListener.onPrinterBluetoothError("El econding de caracteres no es correcto.");
                break;
            case FINISH_BARCODE_ERROR:
                printerListener.onPrinterBluetoothError("Codigo de barra invalido. Los datos enviados para crear el código de barra o QR son inválidos.");
                break;
        }
    }

}
