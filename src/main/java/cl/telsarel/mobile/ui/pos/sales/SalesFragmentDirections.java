/*
 * Holds the navigation action from the sales screen to the POS screen, which carries no arguments.
 */
package cl.telsarel.mobile.ui.pos.sales;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import cl.telsarel.mobile.R;

public class SalesFragmentDirections {
    private SalesFragmentDirections() {
    }

    public static NavDirections actionNavSalesToPos() {
        return new ActionOnlyNavDirections(R.id.action_nav_sales_to_pos);
    }
}
