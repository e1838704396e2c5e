package cl.telsarel.mobile.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.ui.cashRegister.CashRegisterCloseFragment;
import cl.telsarel.mobile.ui.cashRegister.CashRegisterOpenFragment;

/**
 * Opens the cash register when it is closed, otherwise shows the closing tabs. The fragments set
 * the result ("shiftId" after a closing) and finish this activity.
 */
public class CashRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Fragment fragment;
        if (TelsarelApp.getInstance().getContext().getCashRegister().isOpen()) {
            getSupportActionBar().setTitle("Cerrar caja");
            fragment = new CashRegisterCloseFragment();
        } else {
            getSupportActionBar().setTitle("Abrir caja");
            fragment = new CashRegisterOpenFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
