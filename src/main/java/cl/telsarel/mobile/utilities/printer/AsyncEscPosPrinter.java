package cl.telsarel.mobile.utilities.printer;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinterSize;
import com.dantsu.escposprinter.connection.DeviceConnection;

/**
 * Clase que gestiona las funcionalidades escenciales de la impresora escPos
 */
public class AsyncEscPosPrinter extends EscPosPrinterSize {

    /**
     * Null means no device has been chosen yet. AsyncEscPosPrint then picks the first paired
     * Bluetooth printer.
     */
    private DeviceConnection printerConnection;
    /**
     * Starts empty, so a printer whose text was never set prints nothing instead of holding null.
     */
    private String textToPrint = "";
    /**
     * Null keeps the library's default encoding. Only the five-argument constructor sets it.
     */
    EscPosCharsetEncoding charsetEncoding = null;

    /**
     * Constructor.
     * @param printerConnection DeviceConnection
     * @param printerDpi dpi
     * @param printerWidthMM widthMM
     * @param printerNbrCharactersPerLine characters
     */
    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printerConnection = printerConnection;
    }

    /**
     * Constructor.
     * @param printerConnection DeviceConnection
     * @param printerDpi dpi
     * @param printerWidthMM widthMM
     * @param printerNbrCharactersPerLine characters
     * @param charsetEncoding encoding
     */
    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine, EscPosCharsetEncoding charsetEncoding) {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.charsetEncoding = charsetEncoding;
        this.printerConnection = printerConnection;
    }

    /**
     * @return la conexión del printer
     */
    public DeviceConnection getPrinterConnection() {
        return this.printerConnection;
    }

    /**
     * @param textToPrint a Imprimir
     * @return esta misma instancia
     */
    public AsyncEscPosPrinter setTextToPrint(String textToPrint) {
        // Returns this so construction and text can be chained, as AsyncBluetoothEscPosPrint does.
        this.textToPrint = textToPrint;
        return this;
    }

    /**
     * @return text to print
     */
    public String getTextToPrint() {
        return textToPrint;
    }

    /**
     * @return charsetencoding
     */
    public EscPosCharsetEncoding getCharsetEncoding() {
        return charsetEncoding;
    }

}
