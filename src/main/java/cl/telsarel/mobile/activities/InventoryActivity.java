/*
 * Opens the inventory screen, passing an optional productId from the intent extras to
 * InventoryFragment. When there are no extras the id is 0. On recreation it adds nothing, because
 * the fragment manager restores the fragment. The Up arrow first asks a product search fragment
 * tagged "tabs_fragment", if one is present, whether leaving is allowed.
 */
package cl.telsarel.mobile.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.ui.inventory.InventoryFragment;
import cl.telsarel.mobile.ui.search.ProductSearchTabsFragment;

public class InventoryActivity extends AppCompatActivity  {


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_frame);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);


        this.getSupportActionBar().setTitle("Inventario");
        // The restored fragment is already in the container; adding another would stack a second
        // copy.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        int productId = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productId = bundle.getInt("productId");
        }


        // The id goes both to the constructor and, inside the extras, to the arguments.
        fragment = new InventoryFragment(productId);

        fragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Only a ProductSearchTabsFragment under "tabs_fragment" can stop the back navigation.
        // When it returns false it has handled Up itself and the activity stays.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tabs_fragment");
        if (fragment instanceof ProductSearchTabsFragment) {
            ProductSearchTabsFragment productSearchTabsFragment = (ProductSearchTabsFragment)fragment;

            if (productSearchTabsFragment.onBackPressed()) {
                onBackPressed();
            }

        } else {
           onBackPressed();
        }
        return true;
    }
}
