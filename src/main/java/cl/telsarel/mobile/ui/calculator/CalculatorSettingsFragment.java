/*
 * Shows a single switch that sets whether the calculator asks for a payment method before selling.
 * The SaleSettings flag is saved each time the switch is clicked.
 */
package cl.telsarel.mobile.ui.calculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;

public class CalculatorSettingsFragment extends Fragment {

    SwitchCompat cashRegisterSwitch;
    View view;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing leaves the toolbar without menu items on this screen.
        menu.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate( R.layout.calculator_settings, container, false);
        setHasOptionsMenu(true);

        cashRegisterSwitch = view.findViewById(R.id.calc_ask_paymethod);
        // On click the switch has already toggled, so isChecked is the new value, and it is saved
        // at once.
        cashRegisterSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelsarelApp.getInstance().getSaleSettings().setAskForPayment(cashRegisterSwitch.isChecked());
                TelsarelApp.getInstance().saveSaleSettings();
            }
        });

        // Setting the state in code does not fire the click listener, so opening the screen saves
        // nothing.
        cashRegisterSwitch.setChecked(TelsarelApp.getInstance().getSaleSettings().isAskForPayment());

        return view;

    }
}
