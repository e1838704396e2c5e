/*
 * Shows a modal, untitled error dialog with a message and two choices, retry or print as PDF. The
 * dialog dismisses itself and then hands the choice to the PrinterListener given to the
 * constructor.
 */
package cl.telsarel.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.listeners.PrinterListener;

public class ErrorDialogPrinter {

    PrinterListener printerListener;

    public ErrorDialogPrinter(PrinterListener printerListener){
        this.printerListener = printerListener;
    }

    public  void showDialog(Context activity, String msg) {
        try {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back or an outside tap cannot close it; the user has to pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.error_dialog_printer);
        TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
        Button btnRetry = dialog.findViewById(R.id.btnRetry);
            btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a retry that opens another
                // dialog does not stack on top of this one.
                dialog.dismiss();
                printerListener.retryPrint();
            }
        });
        Button btnPrintPdf = dialog.findViewById(R.id.btnPrintPdf);
            btnPrintPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                printerListener.printPdf();
            }
        });

        dialog.show();
        }catch (RuntimeException e ){
            Log.e("Error", e.getMessage());
        }


    }
}
