/*
 * Lets the user enter a discount as an amount ($) or a percentage (%), with two toggle buttons
 * acting as a pair of radio buttons. setDiscountType keeps one toggle checked and reformats the
 * field for the chosen mode, a text watcher reformats on each edit, and getDiscount parses the
 * text into a Discount. The views are found in show, so the toggles and field can be used only
 * after show has run.
 */
package cl.telsarel.mobile.ui.pos;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.Discount;
import cl.telsarel.mobile.ui.utils.MoneyTextWatcher;
import cl.telsarel.mobile.utilities.FormatUtil;

/**
 * Dialog para ingresar un descuento, en monto ($) o en porcentaje (%), con un boton
 * para aceptar.
 */
public class DiscountDialog extends Dialog {

    private ToggleButton amountBtn;
    private ToggleButton percentBtn;
    EditText discountAmountEt;

    public DiscountDialog(Context context) {
        super(context);
        // Requested once, before any content, so the dialog can be shown again.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        // Content and listeners are rebuilt on every show, so earlier input is dropped and the
        // mode goes back to percent.
        setContentView(R.layout.pos_discount_layout);
        setCancelable(true);

        final Button acceptBtn = findViewById(R.id.btn_accept);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept only dismisses; callers read the value with getDiscount.
                DiscountDialog.this.dismiss();
            }
        });

        amountBtn = findViewById(R.id.discount_amount);
        percentBtn = findViewById(R.id.discount_percent);
        discountAmountEt = findViewById(R.id.dicount_amount_et);


        amountBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking one toggle switches to the other mode, so tapping a checked toggle
                // flips the mode instead of leaving both off.
                if (isChecked) {
                    setDiscountType("$");
                } else {
                   setDiscountType("%");
                }
            }
        });

        percentBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setDiscountType("%");
                } else {
                    setDiscountType("$");
                }
            }
        });

        setDiscountType("%");

        // Each edit goes through onUpdateDiscount; its setText fires this watcher again, and the
        // equality checks there end that loop.
        discountAmountEt.addTextChangedListener(new MoneyTextWatcher(discountAmountEt) {
            @Override
            public void afterTextChanged(Editable s) {
                onUpdateDiscount(s.toString());
            }
        });



        super.show();
    }

    public char getDiscountType() {
        return percentBtn.isChecked()? '%': '$';
    }

    private void onUpdateDiscount(String amount) {
        // Amount mode strips any percent sign and reformats the number as money with FormatUtil.
        if (getDiscountType() == '$')  {
            amount = amount.replace("%", "");

            long monto = FormatUtil.longValue(amount);
            String montoStr = FormatUtil.fmtMoney(monto);


            // Returning when the text is already formatted stops the re-entry caused by setText.
            if (discountAmountEt.getText().toString().equals(montoStr))
                return;

            discountAmountEt.setText(montoStr);
            discountAmountEt.setSelection(discountAmountEt.getText().length());
        }
        else {
            // Percent mode removes "$" and "." and appends one "%", e.g. "$1.500" becomes "1500%".
            amount = amount.replace("$", "");
            amount = amount.replace(".", "");
            amount = amount.replace("%", "");
            amount = amount + "%";

            if (discountAmountEt.getText().toString().equals(amount))
                return;

            discountAmountEt.setText(amount);
            // Moves the cursor to the end after the rewrite.
            discountAmountEt.setSelection(discountAmountEt.getText().length());
        }
    }

    public Discount getDiscount() {
        String amountStr = discountAmountEt.getText().toString();
        amountStr = amountStr.replace("%", "");
        amountStr = amountStr.replace("$", "");

        // Returns null when the field is empty or holds only a sign.
        if (amountStr == null || amountStr.length() == 0) return null;

        char type = '%';
        if (amountBtn.isChecked()) {
            // In amount mode dots are removed before parsing, e.g. "$1.500" gives 1500 with type
            // '$'.
            amountStr = amountStr.replace(".", "");
            type = '$';
        }

        try {
            return new Discount(Double.parseDouble(amountStr), type);
        } catch(RuntimeException e) {
            TelsarelApp.getInstance().alert("Error parseando descuento", getContext());
            return new Discount(0.0, '$');
        }
    }

    /**
     * setChecked fires the toggle listeners, which call back here with the same type; that second
     * pass changes no toggle, so the recursion stops. onUpdateDiscount is given the sign rather
     * than the field text, so switching mode rewrites the field from the sign alone.
     */
    private void setDiscountType(String discountType) {
        if (discountType.equals("$")) {
            percentBtn.setChecked(false);
            amountBtn.setChecked(true);
        }
        else {
            percentBtn.setChecked(true);
            amountBtn.setChecked(false);
        }
        onUpdateDiscount(discountType);
    }
}
