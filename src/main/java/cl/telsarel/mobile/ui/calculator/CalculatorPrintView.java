/*
 * Inflates the calculator print layout without attaching it to the given container, and hands back
 * its root view through getRootView.
 */
package cl.telsarel.mobile.ui.calculator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cl.telsarel.mobile.R;

public class CalculatorPrintView {
    View rootView;
    LinearLayout layout;

    public CalculatorPrintView(LayoutInflater layoutInflater, ViewGroup container) {
        rootView = layoutInflater.inflate( R.layout.custom_view_calculator_model_print, container, false);
    }

    public View getRootView() {
        return rootView;
    }
}
