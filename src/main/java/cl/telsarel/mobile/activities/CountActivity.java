/*
 * Hosts an inventory count screen whose single fragment always carries the tag "count_fragment".
 * If the intent carries an invoiceId or an inventoryCountId, it opens the counting tabs straight
 * away. With neither, it first shows a form, and createInventoryAudit later swaps that form for
 * the tabs. While the tabs are showing, key presses are collected into a barcode. On Enter the
 * barcode is passed to the count page, and the result is logged on the history page.
 */
package cl.telsarel.mobile.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.services.InventoryService;
import cl.telsarel.mobile.ui.inventory.CountInventoryFormFragment;
import cl.telsarel.mobile.ui.inventory.CountTabFragment;

public class CountActivity extends AppCompatActivity {


    CountTabFragment tabFragment;
    private CountInventoryFormFragment formFragment;
    /**
     * True exactly while a CountTabFragment is on screen; dispatchKeyEvent relies on this, because
     * tabFragment must be non-null whenever the flag is set.
     */
    private boolean isCounting;
    /**
     * Holds the characters typed since the last Enter; it is emptied after each submission.
     */
    private String barcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);



        this.getSupportActionBar().setTitle("Conteo de guía");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // On recreation the fragment manager restores the fragment, so nothing is added again; the
        // restored form or tabs are picked back up, and the tabs go on taking scanned barcodes.
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("count_fragment");
            if (restored instanceof CountTabFragment) {
                tabFragment = (CountTabFragment) restored;
                this.isCounting = true;
            } else {
                formFragment = (CountInventoryFormFragment) restored;
            }
            return;
        }

        // A missing extra reads as 0, so 0 means "not given" for both ids.
        int invoiceId =  getIntent().getIntExtra("invoiceId",0);
        int inventoryCountId =  getIntent().getIntExtra("inventoryCountId",0);

        //No hay inicializadores
        if (invoiceId == 0 && inventoryCountId == 0) {
            this.isCounting = false;
            formFragment = new CountInventoryFormFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, formFragment, "count_fragment")
                    .commit();
        } else {
            // Counting an existing invoice or count needs no audit request or name, so both are
            // passed as null.
            tabFragment = new CountTabFragment(invoiceId,inventoryCountId,null,null);
            this.isCounting = true;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, tabFragment, "count_fragment")
                    .commit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Outside counting mode, keys pass through untouched and nothing is buffered.
        if (!this.isCounting) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            char pressedKey = (char) event.getUnicodeChar();
            // Accepts characters from '0' (48) through '{' (123): digits, letters and some
            // punctuation. For example, pressing 7, 8, 0 builds "780". Enter's own character is
            // '\n' (10), so it is never appended.
            if ((pressedKey >= '0' && pressedKey <= '{')) {
                barcode += pressedKey;
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // The count page receives the trimmed code and reports whether it matched; the history
            // page records the code as typed, together with that outcome.
            boolean isScanned = tabFragment.getCountFragment().onBarcodeScanned(barcode.trim());
            this.tabFragment.getCountHistoyFragment().register(barcode, isScanned);
            barcode = "";
        }

        // Each key is still dispatched normally after buffering, so focused views also receive it.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves exactly like the back button.
        super.onBackPressed();
        return true;
    }

    /**
     * Replaces the form with tabs built from the request and name, using 0 for both ids. It then
     * turns on key capture. formFragment must already exist, either from onCreate or from a
     * restore.
     */
    public void createInventoryAudit(InventoryService.InventoryRq rq, String name) {

        this.tabFragment = new CountTabFragment(0,0,rq,name);
        this.getSupportFragmentManager()
                .beginTransaction().remove(this.formFragment)
                .add(R.id.fragment_container, tabFragment, "count_fragment")
                .commit();
        this.isCounting = true;
    }
}
