package cl.telsarel.mobile.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.ui.search.ProductSearchTabsFragment;

/**
 * Hosts the product search tabs. A picked product comes back as the "productItem" result, set by
 * the tab pages.
 */
public class ProductSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_frame);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Buscar producto");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ProductSearchTabsFragment(), "tabs_fragment")
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Back first walks back inside the current tab (brand or category drill-down); the activity
     * closes only when the tab has nothing left to go back to.
     */
    @Override
    public void onBackPressed() {
        ProductSearchTabsFragment fragment = (ProductSearchTabsFragment) getSupportFragmentManager().findFragmentByTag("tabs_fragment");
        if (fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
