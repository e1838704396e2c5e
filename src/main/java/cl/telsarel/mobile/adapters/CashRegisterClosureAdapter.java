package cl.telsarel.mobile.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cl.telsarel.mobile.ui.cashRegister.CashRegisterCloseCashFragment;
import cl.telsarel.mobile.ui.cashRegister.CashRegisterCloseChecksFragment;
import cl.telsarel.mobile.ui.cashRegister.CashRegisterTbkFragment;

/**
 * The three tabs of the cash register close: cash, cards and checks. It must be given the close
 * screen's child fragment manager, because each tab reads the report from its parent fragment.
 */
public class CashRegisterClosureAdapter extends FragmentStatePagerAdapter {

    public CashRegisterClosureAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new CashRegisterCloseCashFragment();
        } else if (position == 1) {
            return new CashRegisterTbkFragment();
        }
        return new CashRegisterCloseChecksFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }

    // Returns the page title for the tab layout
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "Efectivo";
        } else if (position == 1) {
            return "Tarjetas";
        } else if (position == 2) {
            return "Cheques";
        }
        // Not reached while getCount returns 3.
        return "Unknown";
    }
}
