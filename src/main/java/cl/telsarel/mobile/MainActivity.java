package cl.telsarel.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import cl.telsarel.mobile.activities.LoginActivity;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.listeners.PartySelectListener;
import cl.telsarel.mobile.models.Party;
import cl.telsarel.mobile.ui.pos.IPos;

import com.google.android.material.navigation.NavigationView;

/**
 * Main screen: the navigation host (POS first) with the sections in the start drawer and the guías
 * filter panel in the end drawer. PosFragment and CalculatorFragment install the toolbar as action
 * bar again themselves; the navigation listeners always act on the current action bar.
 */
public class MainActivity extends AppCompatActivity implements PartySelectListener {

    private AppBarConfiguration appBarConfiguration;
    private NavController navController;
    /**
     * The POS or calculator screen that registered itself last; payment and client screens act on it.
     */
    private IPos pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();

        // Drawer sections are top level: they show the drawer icon instead of Up.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_pos, R.id.nav_sales, R.id.nav_calculator,
                R.id.nav_guias, R.id.nav_take_inventory, R.id.nav_settings, R.id.nav_printer)
                .setOpenableLayout(drawer)
                .build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // Replaces the item listener set above so that "nav_logout", which is no destination, logs out.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.nav_logout) {
                    TelsarelApp.getInstance().logout();
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                    return true;
                }
                boolean handled = NavigationUI.onNavDestinationSelected(item, navController);
                drawer.closeDrawer(GravityCompat.START);
                return handled;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    public void setPos(IPos pos) {
        this.pos = pos;
    }

    public IPos getPos() {
        return pos;
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * A party picked in the client search becomes the sale's client and the search closes.
     */
    @Override
    public void onPartySelected(Party party) {
        getPos().setClient(party);
        navController.navigateUp();
    }
}
