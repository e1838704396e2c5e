/*
 * Shows a Bluetooth printer screen built on the Printooth library, with one button that pairs or
 * unpairs a printer and one that prints a test page. Printing works through the shared Printooth
 * singleton: when a printer is paired, a Printing instance is taken from it and a PrintingCallback
 * is attached once, either when the view is created or lazily on the first print. Without a
 * pairing, both buttons open the library's ScanningActivity. Every step reports its progress with
 * a short Toast, and the callback also logs under the tag "xxx".
 */
package cl.telsarel.mobile.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.PrintingImagesHelper;
import com.mazenrashed.printooth.data.converter.Converter;
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.RawPrintable;
import com.mazenrashed.printooth.data.printable.TextPrintable;
import com.mazenrashed.printooth.data.printer.DefaultPrinter;
import com.mazenrashed.printooth.data.printer.Printer;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;

import java.util.ArrayList;

public class PrinterBluetoothFragment extends Fragment {

    View view;
    Button btnPrint,btnPiarUnpair;

    /**
     * Stays null until a paired printer exists. It is set in onCreateView when a pairing already
     * exists, or in print when the pairing was made later. printTest and printSomeImages check it
     * before use.
     */
    private Printing printing = null;
    /**
     * Built at most once by initListeners, whose null check keeps a second print from registering
     * another callback.
     */
    PrintingCallback printingCallback = null;

    public PrinterBluetoothFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.printer_fragment, container, false);
        // bind must run before setUpListener, because the listeners are attached to the buttons it
        // looks up.
        bind();
        setUpListener();
        setHasOptionsMenu(true);

        // Prepares the printer right away when a pairing survives from earlier; otherwise print
        // does this work on first use.
        if(Printooth.INSTANCE.hasPairedPrinter()){
            printing = Printooth.INSTANCE.printer();
            initViews();
            initListeners();
        }


        return view;
    }

    private void bind(){
        btnPrint = view.findViewById(R.id.btnPrint);
        btnPiarUnpair = view.findViewById(R.id.btnPiarUnpair);
    }

    private void setUpListener(){
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print(v);
            }
        });

        btnPiarUnpair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piarUnpair(v);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items the host added, so the options menu shows nothing while this fragment
        // is visible.
        menu.clear();
    }


    private void initViews(){

        // Shows the "Un-pair <name>" label only when a paired printer is found; otherwise the
        // button keeps its layout text.
        if(Printooth.INSTANCE.getPairedPrinter()!=null){
           Toast.makeText(view.getContext().getApplicationContext(), "Instancia Configurada", Toast.LENGTH_SHORT).show();
            btnPiarUnpair.setText(Printooth.INSTANCE.hasPairedPrinter()
                    ? "Un-pair " + Printooth.INSTANCE.getPairedPrinter().getName()
                    : "Pair with printer");
        }else{
            Toast.makeText(view.getContext().getApplicationContext(), "Instancia No Configurada", Toast.LENGTH_SHORT).show();
        }


    }

    public void piarUnpair(View view){
        Boolean printer = Printooth.INSTANCE.hasPairedPrinter();
        // Acts as a toggle: an existing pairing is removed, and with no pairing the scanner is
        // opened to create one.
        if (Printooth.INSTANCE.hasPairedPrinter()) {
            Printooth.INSTANCE.removeCurrentPrinter();
            Toast.makeText(this.view.getContext().getApplicationContext(), "Paired Removed", Toast.LENGTH_SHORT).show();
        }
        else {
            // Request code 115 is the same one print uses; this fragment does not override
            // onActivityResult.
            startActivityForResult(new Intent(this.view.getContext().getApplicationContext(), ScanningActivity.class), 115);
            Toast.makeText(this.view.getContext().getApplicationContext(), "Paired Star", Toast.LENGTH_SHORT).show();
            // Runs as soon as the scanner is launched, not after it returns, so it reads the
            // pairing state as it was before scanning.
            initViews();
        }
    }


    public void print(View view) {

        // With no pairing, nothing is printed; the user is sent to the scanner instead.
        if (!Printooth.INSTANCE.hasPairedPrinter()){
            Toast.makeText(this.view.getContext().getApplicationContext(), "Print - Paired", Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this.view.getContext().getApplicationContext(), ScanningActivity.class), 115);
        }
        else
        {
            // Covers a pairing made after onCreateView, when printing was never set; it repeats
            // the setup that onCreateView does.
            if(Printooth.INSTANCE.hasPairedPrinter() && printing==null){
                Toast.makeText(this.view.getContext().getApplicationContext(), "Instancia printing null, iniciando..", Toast.LENGTH_SHORT).show();
                printing = Printooth.INSTANCE.printer();
                initViews();
                initListeners();
            }
            printTest();
            // Appears once printTest returns, whether or not the job succeeded; the real outcome
            // comes later through printingCallback.
            Toast.makeText(this.view.getContext().getApplicationContext(), "Impreso", Toast.LENGTH_SHORT).show();
        }
    }

    private void printTest(){
        if (printing != null){
            Toast.makeText(view.getContext().getApplicationContext(), "Intentando Imprimir", Toast.LENGTH_SHORT).show();
            // Sends two separate jobs, first the text list and then printSomeImages. An exception
            // from either one is shown as a Toast, and the second job is skipped if the first one
            // throws.
            try {
                printing.print(getPrintable());
                printing.print(printSomeImages());
            } catch (Exception ex) {
                Toast.makeText(view.getContext().getApplicationContext(), "Error: "+ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }else
        {
            Toast.makeText(view.getContext().getApplicationContext(), "Print Null", Toast.LENGTH_SHORT).show();
        }
    }

    //----------------------------------------------------

    private ArrayList<Printable> getPrintable(){
        // Printed in list order: the raw feed bytes, a line using the PC1252 character code, then
        // a right-aligned, bold, underlined line, each text followed by one new line.
        ArrayList<Printable> printables = new ArrayList<>();
        // ESC d 4: print and feed four lines
        byte[] feedLines = {0x1B,'d',4};
        // RawPrintable
        printables.add(new RawPrintable.Builder(feedLines).build());

        // TextPrintable
        printables.add(new TextPrintable.Builder()
                .setText( "Prueba Impresión: Telsarel")
                .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                .setNewLinesAfter(1)
                .build());

        printables.add(new TextPrintable.Builder()
                .setText("Mobile POS")
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_RIGHT())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setUnderlined(DefaultPrinter.Companion.getUNDERLINED_MODE_ON())
                .setNewLinesAfter(1)
                .build());

        return printables;
    }

    private ArrayList<Printable> printSomeImages() {
        // Despite its name, it adds only one text printable, the same styled line as in
        // getPrintable. It returns an empty list when printing is null.
        ArrayList<Printable> printables = new ArrayList<>();
        if (printing != null) {
            Log.d("xxx", "printSomeImages ");
            getResources();
            printables.add(new TextPrintable.Builder()
                    .setText("Mobile POS")
                    .setAlignment(DefaultPrinter.Companion.getALIGNMENT_RIGHT())
                    .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                    .setUnderlined(DefaultPrinter.Companion.getUNDERLINED_MODE_ON())
                    .setNewLinesAfter(1)
                    .build());


        }
        return printables;
    }
    //----------------------------------------------------


    private void initListeners(){
        // Needs a Printing instance to attach to, and skips the work when a callback is already
        // set.
        if ((printing != null) && printingCallback==null) {
            Log.d("xxx", "initListeners ");
            // Each event is shown as a Toast through the fragment's view context and also logged,
            // with the error or message text appended where the event has one.
            printingCallback = new PrintingCallback() {
                @Override
                public void connectingWithPrinter() {
                    Toast.makeText(view.getContext().getApplicationContext(), "Connecting with printer", Toast.LENGTH_SHORT).show();
                    Log.d("xxx", "Connecting");
                }

                @Override
                public void printingOrderSentSuccessfully() {
                    Toast.makeText(view.getContext().getApplicationContext(), "printingOrderSentSuccessfully", Toast.LENGTH_SHORT).show();
                    Log.d("xxx", "printingOrderSentSuccessfully");
                }

                @Override
                public void connectionFailed(String error) {

                    Toast.makeText(view.getContext().getApplicationContext(), "connectionFailed :" + error, Toast.LENGTH_SHORT).show();
                    Log.d("xxx", "connectionFailed : " + error);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(view.getContext().getApplicationContext(), "onError :" + error, Toast.LENGTH_SHORT).show();
                    Log.d("xxx", "onError : " + error);
                }

                @Override
                public void onMessage(String message) {
                    Toast.makeText(view.getContext().getApplicationContext(), "onMessage :" + message, Toast.LENGTH_SHORT).show();
                    Log.d("xxx", "onMessage : " + message);
                }
            };
            // Attaching the callback here makes later print calls report connection, success and
            // failure through the handlers above.
            printing.setPrintingCallback(printingCallback);

            Toast.makeText(view.getContext().getApplicationContext(), "Callbackconfigurado", Toast.LENGTH_SHORT).show();
        }
    }

    //-----------------
    class MyPrinter extends Printer
    {
        /**
         * Printer subclass that nothing in this file creates. Most of its command builders return
         * empty arrays, initCharacterCodeCommand returns the two bytes 27 and 51, and the
         * converter and image helper are null.
         */
        @Override
        public byte[] initFeedLineCommand()
        {
            return new byte[0];
        }

        @Override
        public byte[] initEmphasizedModeCommand() {
            return new byte[0];
        }

        @Override
        public byte[] initCharacterCodeCommand() {
            byte[] ret = new byte[2];
            ret[0] = 27;
            ret[1] = 51;
            return ret;
        }

        @Override
        public byte[] initFontSizeCommand() {
            return new byte[0];
        }

        @Override
        public byte[] initInitPrinterCommand() {
            return new byte[0];
        }

        @Override
        public byte[] initJustificationCommand() {
            return new byte[0];
        }

        @Override
        public byte[] initLineSpacingCommand() {
            return new byte[0];
        }

        @Override
        public byte[] initUnderlineModeCommand() {
            return new byte[0];
        }

        @Override
        public Converter useConverter() {
            return null;
        }

        @Override
        public PrintingImagesHelper initPrintingImagesHelper() {
            return null;
        }


    }
}
