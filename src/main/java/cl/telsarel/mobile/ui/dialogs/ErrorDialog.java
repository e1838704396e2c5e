package cl.telsarel.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cl.telsarel.mobile.R;

/**
 * Modal error message with a close button; the error_dialog_printer dialog without its printer
 * actions.
 */
public class ErrorDialog {

    public void showDialog(Context context, String msg) {
        // A context that cannot host a window (e.g. the Application's) makes show() throw; the
        // message is then only logged.
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.error_dialog);
            TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (RuntimeException e) {
            Log.e("Error", "No se pudo mostrar: " + msg, e);
        }
    }
}
