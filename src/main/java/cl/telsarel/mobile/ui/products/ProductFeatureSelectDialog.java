/*
 * Modal dialog for picking a color and a size for a product, each from a spinner filled with that
 * product's options. The caller constructs it, calls showDialog with the product, then onOk to
 * attach the accept action, and reads getColorId and getSizeId inside that action. Sections for
 * features the product lacks are hidden, and their getters return 0.
 */
package cl.telsarel.mobile.ui.products;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.adapters.SpinnerAdapter;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Product;

public class ProductFeatureSelectDialog  extends Dialog {

    Spinner colorSpinner;
    Spinner sizeSpinner;
    /**
     * Set by showDialog; both getters dereference it, so they need showDialog to have run.
     */
    Product product;

    public ProductFeatureSelectDialog(Context activity ) {
        super(activity);
    }

    public void showDialog(Product product) {
        this.product = product;

        // Android requires window features to be requested before setContentView, hence this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it; only the cancel button or the caller can.
        setCancelable(false);

        setContentView(R.layout.feature_select_dialog);
        // Clears the window background so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        colorSpinner = findViewById(R.id.color_spinner);
        // The listener does nothing; the choice is read on demand through getSelectedItem.
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        SpinnerAdapter colorAdapter = new SpinnerAdapter(
                getContext(),
                android.R.layout.simple_spinner_item,
                product.getColors());
        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorSpinner.setAdapter(colorAdapter);

        sizeSpinner = findViewById(R.id.size_spinner);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        SpinnerAdapter sizeAdapter = new SpinnerAdapter(
                getContext(),
                android.R.layout.simple_spinner_item,
                product.getSizes());
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeAdapter);

        LinearLayout colorLayout = findViewById(R.id.color_lyt);
        LinearLayout sizeLayout = findViewById(R.id.size_lyt);

        // Hidden spinners are still filled, but the getters ignore them.
        if (!product.hasSizes()) {
            sizeLayout.setVisibility(View.GONE);
        }
        if (!product.hasColors()) {
            colorLayout.setVisibility(View.GONE);
        }

        show();
    }

    /**
     * Needs showDialog first, since the button exists only after setContentView. The dialog does
     * not dismiss itself on accept, so the listener must do so.
     */
    public void onOk(View.OnClickListener listener) {
        Button btnAccept = findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(listener);
    }

    /**
     * Returns 0 when the product has no colors or nothing is selected; otherwise it returns the id
     * of the selected IdName.
     */
    public int getColorId() {
        if (!product.hasColors()) {
            return 0;
        }
        IdName selectedColor = (IdName) colorSpinner.getSelectedItem();
        if (selectedColor == null) {
            return 0;
        }
        return selectedColor.getId();
    }

    /**
     * Mirrors getColorId for sizes, with 0 for no sizes or no selection.
     */
    public int getSizeId() {
        if (!product.hasSizes()) {
            return 0;
        }
        IdName selectedSize = (IdName) sizeSpinner.getSelectedItem();
        if (selectedSize == null) {
            return 0;
        }
        return selectedSize.getId();
    }

}
