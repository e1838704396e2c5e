/*
 * Hosts AddProductFragment in fragment_container to add or edit a product. It reads the
 * "productId" and "barcode" extras; an id of 0, or no extras, means a new product and the title
 * "Agregar producto", otherwise "Editar producto #id". The fragment gets both values in its
 * constructor and the full extras as arguments, and Up behaves like Back.
 */
package cl.telsarel.mobile.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.ui.products.AddProductFragment;

public class AddProductActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_frame);

        int productId = 0;
        String barcode = null;
        Bundle extras = this.getIntent().getExtras();
        if(extras != null){
            // getInt returns 0 when "productId" is absent, so extras without it also count as a
            // new product.
            productId = extras.getInt("productId");
            barcode = extras.getString("barcode");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if(productId == 0) {
            getSupportActionBar().setTitle("Agregar producto");
        }else{
            getSupportActionBar().setTitle("Editar producto #"+productId);
        }
        // On recreation the fragment manager restores the form, so nothing is added again.
        if (savedInstanceState != null) {
            return;
        }
        AddProductFragment fragment = new AddProductFragment(productId, barcode);
        fragment.setArguments(this.getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
