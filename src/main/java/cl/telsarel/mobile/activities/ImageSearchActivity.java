/*
 * Shows ImageSearchFragment for the search word passed in the "sword" extra, under a titled action
 * bar whose Up arrow acts as Back.
 */
package cl.telsarel.mobile.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.ui.products.ImageSearchFragment;

/**
 * Hosts ImageSearchFragment for the "sword" extra. The fragment returns the downloaded images as
 * the "images" result and finishes.
 */
public class ImageSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_frame);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Buscar imágenes");

        // getStringExtra gives null when the extra is absent, and that null is handed to the
        // fragment as is.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ImageSearchFragment(getIntent().getStringExtra("sword")))
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The fragment is not on the back stack, so Back here finishes the activity.
        onBackPressed();
        return true;
    }
}
