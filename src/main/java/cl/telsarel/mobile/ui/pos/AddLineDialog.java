/*
 * Modal dialog with comment and amount fields: callers register the accept action with onOk and
 * then read getComment and getAmount, while cancel only dismisses. The content view is set in the
 * constructor, so all fields exist before show.
 */
package cl.telsarel.mobile.ui.pos;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cl.telsarel.mobile.R;

/**
 * Dialog con campos de comentario y monto, un boton para cancelar y otro para
 * aceptar.
 */
public class AddLineDialog extends Dialog {

    private EditText commentTxt;
    private EditText amountTxt;
    private Button acceptBtn;

    public AddLineDialog(Context context) {
        super(context);
        // Back and outside taps do not close it; only cancel or the caller's accept listener can.
        setCancelable(false);
        setContentView(R.layout.pos_add_line_dialog);
        // A transparent window lets the layout's own background shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        createView(context);
    }

    /**
     * Replaces any earlier accept listener; dismissing the dialog is left to that listener.
     */
    public void onOk(View.OnClickListener listener) {
        final Button acceptBtn = findViewById(R.id.btn_accept);
        acceptBtn.setOnClickListener(listener);
    }

    private void createView(final Context context) {

        commentTxt = findViewById(R.id.line_comment);
        amountTxt = findViewById(R.id.line_amount);
        acceptBtn = findViewById(R.id.btn_accept);

        final Button cancelBtn = findViewById(R.id.btn_cancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLineDialog.this.dismiss();
            }
        });
    }

    public double getAmount() {
        // Parses as a long, so "1500" gives 1500.0 while "15.5" or an empty field throws
        // NumberFormatException.
        return Long.parseLong(amountTxt.getText().toString());
    }

    public String getComment() {
        return commentTxt.getText().toString();
    }
}
