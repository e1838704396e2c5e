/*
 * Collects a new product's name, brand, category, description, price, barcode, tags and images,
 * sends it to the product service, then closes the activity with the new product id. The brand and
 * category fields suggest values from lists fetched when the view is built. Images come back as
 * JSON from an image search screen, and the barcode comes from a scanner screen. One request
 * object serves the fragment's whole life: image picks go into it as they happen, and
 * createProduct refills the rest from the form on each save.
 */
package cl.telsarel.mobile.ui.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.activities.BarcodeActivity;
import cl.telsarel.mobile.activities.ImageSearchActivity;
import cl.telsarel.mobile.models.Brand;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.PriceComponent;
import cl.telsarel.mobile.models.ProductCategory;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.products.AddProductRq;
import cl.telsarel.mobile.services.dtos.products.AddProductRs;
import cl.telsarel.mobile.services.dtos.products.DownloadImageFromUrlRs;
import cl.telsarel.mobile.services.dtos.products.ListBrandsRs;
import cl.telsarel.mobile.services.dtos.products.ListLeafCategoriesRs;
import cl.telsarel.mobile.services.dtos.products.ProductItemDto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hootsuite.nachos.NachoTextView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddProductFragment extends Fragment {

    ViewGroup container;

    private View view;
    private TextView nameTxt;
    private TextView brandTxt;
    private TextView descTxt;
    private TextView priceTxt;
    private TextView barcodeTxt;
    /**
     * This placeholder stands in for an empty gallery; it is hidden once an image is added and
     * shown again when the last one is removed.
     */
    private View prodImagePalceholder;
    private View addImageTitle;

    private AppCompatAutoCompleteTextView categoryTxt;
    private AppCompatAutoCompleteTextView brandsTxt;


    private ImageView barcodeImg;
    private ArrayAdapter<ProductCategory> categoriesAdapter;
    private ArrayAdapter<Brand> brandsAdapter;
    private ArrayList<Brand> brands = new ArrayList<>();
    private String barcode;


    private ArrayList<ProductCategory> categories = new ArrayList<>();

    /**
     * The request being built; it is created in the constructor or in onCreate and then filled by
     * addImage and createProduct.
     */
    AddProductRq product;

    /**
     * These hold the last suggestion picked in each field. They are kept even after the text is
     * edited, so createProduct compares them with the current text before using their ids.
     */
    Brand brand;
    ProductCategory category;

    /**
     * For the framework, which recreates the fragment this way; onCreate then reads the product id
     * and barcode back from the arguments.
     */
    public AddProductFragment() {
    }

    /**
     * The id and barcode go into the arguments as well as the fields, so a fragment recreated
     * through the empty constructor gets them back in onCreate.
     */
    public AddProductFragment(int productId, String barcode) {
        this.product = new AddProductRq();
        this.product.setId(productId);
        this.barcode = barcode;
        Bundle args = new Bundle();
        args.putInt("productId", productId);
        args.putString("barcode", barcode);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // product is null only after recreation; a fragment built with the two-argument
        // constructor already has its fields set.
        if (product == null) {
            this.product = new AddProductRq();
            this.product.setId(getArguments().getInt("productId"));
            this.barcode = getArguments().getString("barcode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        this.view = inflater.inflate(R.layout.product_add_layout, container, false);
        setHasOptionsMenu(true);
        iniComponent();
        return this.view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled screen changes nothing. Both request codes match the startActivityForResult
        // calls in onAddImage and in the barcode icon's handler.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 107) {
            // The image screen returns its picks as a JSON array of DownloadImageFromUrlRs. A
            // TypeToken is needed so Gson knows the list's element type.
            String imgsTxt = data.getStringExtra("images");
            Gson gson = new Gson();
            Type t = new TypeToken<List<DownloadImageFromUrlRs>>() {
            }.getType();

            List<DownloadImageFromUrlRs> imgs = gson.fromJson(imgsTxt, t);
            for (DownloadImageFromUrlRs img: imgs) {
                addImage(img);
            }

        } else if (requestCode == 100) {
            String barcode = data.getStringExtra("barcode");
            // A scanned code overwrites the field even when it was disabled for a preset barcode.
            barcodeTxt.setText(barcode);
        }

    }

    /**
     * Records the image id on the request first, then adds a tile with a remove button at the
     * front of the images row.
     */
    private void addImage(final DownloadImageFromUrlRs img) {
        try {
            product.addImage(img.imageId);

            prodImagePalceholder.setVisibility(View.GONE);
            LinearLayout addedImages = view.findViewById(R.id.product_images_container);
            // This local view shadows the fragment's view field from here on, so the remove
            // handler below hides only this tile.
            final View view = LayoutInflater.from(addedImages.getContext()).inflate(R.layout.product_image_add_item, addedImages, false);

            // imageURL is relative, so the domain's base URL is put in front of it before Picasso
            // loads it.
            String url = TelsarelApp.getInstance().getDomain().getBaseUrl() + img.imageURL;
            ImageView imgView = view.findViewById(R.id.image);
            ImageButton btRemove = view.findViewById(R.id.remove);
            btRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setVisibility(View.GONE);
                    // Hiding the tile leaves it in the layout, so the id is also dropped from the
                    // request to keep it out of the save.
                    product.removeImage(img.imageId);
                    if  (product.getImages().size() == 0) {
                        prodImagePalceholder.setVisibility(View.VISIBLE);
                    }
                }
            });

            Picasso.with(addedImages.getContext()).load(url).placeholder(R.drawable.ic_loading).into(imgView);
            addedImages.addView(view, 0);
        } catch (RuntimeException e) {
            // the image is skipped on error
        }
    }


    /**
     * Wires up the form after inflation. It must run before onAddImage or createProduct, which
     * read the fields found here.
     */
    private void iniComponent() {

        NachoTextView tagsView = view.findViewById(R.id.et_tag);
        // The tag field starts empty, and a newline is registered to end the current chip.
        tagsView.setText(new ArrayList<String>());
        tagsView.addChipTerminator('\n', 0);

        prodImagePalceholder = this.view.findViewById(R.id.product_image_add_placeholder);
        addImageTitle = this.view.findViewById(R.id.add_image_title);
        addImageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddImage();
            }
        });
        prodImagePalceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddImage();
            }
        });

        this.nameTxt = this.view.findViewById(R.id.product_name);
        // brandTxt and brandsTxt further down both look up product_brand, so they are the same
        // field: its text is the brand name, and its suggestions come from brandsAdapter.
        this.brandTxt = this.view.findViewById(R.id.product_brand);
        this.descTxt = this.view.findViewById(R.id.product_description);
        this.priceTxt = this.view.findViewById(R.id.product_price);

        barcodeImg = this.view.findViewById(R.id.barcode);
        barcodeTxt = this.view.findViewById(R.id.barcode_txt);

        // A barcode given to the constructor is shown and the field is disabled, so it can't be
        // edited by hand.
        if (this.barcode != null && !this.barcode.isEmpty()) {
            barcodeTxt.setText(this.barcode);
            barcodeTxt.setEnabled(false);
        }

        barcodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BarcodeActivity.class);
                startActivityForResult(intent, 100);
            }
        });


        this.categoriesAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, categories);
        this.categoryTxt = this.view.findViewById(R.id.product_category);
        // Suggestions appear once two characters are typed.
        this.categoryTxt.setThreshold(2);
        this.categoryTxt.setAdapter(categoriesAdapter);

        // Categories load asynchronously into the adapter, which keeps them even after a filter has
        // run, such as the one the restored text starts on recreation. Until they arrive, typing
        // gives no suggestions.
        TelsarelApp.getInstance().getProductService().listLeafCategories(true, new BaseCallback<ListLeafCategoriesRs>(getActivity()) {

            @Override
            public void onSuccess(ListLeafCategoriesRs things) {
                categoriesAdapter.addAll(things.getCategories());
            }
        });

        this.categoryTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                category = categoriesAdapter.getItem(position);
            }
        });

        this.brandsAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, brands);
        this.brandsTxt = this.view.findViewById(R.id.product_brand);
        this.brandsTxt.setThreshold(2);
        this.brandsTxt.setAdapter(brandsAdapter);
        // Brands load the same way as categories, into an adapter that wraps the brands list.
        TelsarelApp.getInstance().getProductService().listBrands( new BaseCallback<ListBrandsRs>(getActivity()) {
            @Override
            public void onSuccess(ListBrandsRs things) {
                brandsAdapter.addAll(things.getBrands());
            }
        });

        brandsTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                brand = brandsAdapter.getItem(position);
            }
        });
    }

    /**
     * Builds a search phrase from the brand and then the name, with a space added when the brand
     * is not empty. For example, brand "Brand" and name "Soap" give "Brand Soap", and an empty
     * brand gives just "Soap".
     */
    private void onAddImage() {
        String sword = "";
        if (brandTxt.getText() != null) {
            sword += brandTxt.getText().toString();
        }
        if (nameTxt.getText() != null) {
            if (!sword.isEmpty()) {
                sword += " ";
            }
            sword += nameTxt.getText().toString();
        }

        Intent intent = new Intent(getActivity(), ImageSearchActivity.class);
        intent.putExtra("sword", sword);
        startActivityForResult(intent, 107);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops the items already in the menu, so only this fragment's accept
        // action shows.
        menu.clear();
        inflater.inflate(R.menu.product_add_menu, menu);

        MenuItem okMenuItem = menu.findItem(R.id.accept);

        okMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                onAddProduct();
                // Returning false lets the item go on to the normal menu handling after the save
                // has started.
                return false;
            }
        });
    }

    private void onAddProduct() {
        // This local is the same object as the product field, because createProduct fills and
        // returns that field.
        final AddProductRq product = createProduct();
        // validation failed, an alert was already shown
        if (product == null) {
            return;
        }

        final ProgressDialog dialog = ProgressDialog.show(getContext(), "",
                "Guardando producto. Por favor espere...", true);

        TelsarelApp.getInstance().getProductService().addProduct(product, new BaseCallback<AddProductRs>(getContext()) {
            @Override
            public void onSuccess(AddProductRs things) {
                // The reply can arrive after the fragment has left its activity; in that case it
                // returns early and touches neither the dialog nor the activity.
                if (!isAdded()) return;
                dialog.dismiss();

                Intent data = new Intent();
                // The caller receives the id the service assigned to the new product.
                data.putExtra("productId", things.getId());

                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }

            @Override
            public void onFailure(String errorMessage, Throwable throwable) {
                dialog.dismiss();
                super.onFailure(errorMessage, throwable);
            }
        });
    }

    /**
     * getName returns the text untrimmed, while getBrandName trims; the brand-id match and the
     * empty-brand check both use the trimmed form.
     */
    public String getName() {
        return (this.nameTxt.getText() != null) ? this.nameTxt.getText().toString() : "";
    }

    public String getBrandName() {
        return (this.brandTxt.getText() != null) ? this.brandTxt.getText().toString().trim() : "";
    }

    /**
     * Fills the fragment's request object and returns it, or returns null after an alert when
     * brand or category is missing. The brand id is set only while a picked suggestion is still in
     * the field, but the typed brand name is always sent.
     */
    private AddProductRq createProduct() {
        // The lists, brand id and category are refilled on every attempt, so a save retried after a
        // refusal sends only what the form holds now.
        product.saleTaxes.clear();
        product.getPriceComponents().clear();
        product.getProductItems().clear();
        product.setBrandId(0);
        product.setCategoriesIds(null);
        product.setCategoryName(null);
        product.setName(this.getName());
        // For example, picking "Brand" and then editing the text to "Brand X" breaks the match, so
        // the id stays 0 and only the name is sent.
        if (brand != null && brand.toString().equals(getBrandName())) {
            product.setBrandId(brand.getId());
        }
        if (getBrandName().isEmpty()) {
            TelsarelApp.getInstance().alert("Debe ingresar una marca.", getContext());
            return null;
        }
        product.setBrandName(getBrandName());
        // Every request carries exactly one sale tax, with id 1 and name IVA.
        product.saleTaxes.add(new IdName(1, "IVA"));

        if (this.descTxt.getText() != null) {
            product.setDescription(this.descTxt.getText().toString());
        }

        // A picked category is sent by id while the field still shows it. Otherwise non-blank
        // typed text is sent as a category name, and if there is neither, the save stops.
        if (category != null && category.toString().equals(categoryTxt.getText().toString())) {
            // The category id is sent as text; id 42 becomes "42".
            product.setCategoriesIds("" + category.getId());
        } else if (categoryTxt.getText() != null && !categoryTxt.getText().toString().trim().isEmpty()) {
            product.setCategoryName(categoryTxt.getText().toString().trim());
        } else {
            TelsarelApp.getInstance().alert("No se ingreso una categoria", getContext());
            return null;
        }

        if (priceTxt.getText() != null) {
            String price = this.priceTxt.getText().toString();
            if (price != null && !price.isEmpty()) {
                // The price must be whole digits, so "1500" becomes 1500 CLP. Text like "15.00",
                // or a number too large for a long, makes parseLong throw NumberFormatException
                // out of createProduct.
                long iPrice = Long.parseLong(price);
                PriceComponent pc = new PriceComponent();
                pc.setPrice(iPrice, "CLP");
                product.getPriceComponents().add(pc);
            }
        }
        String bCode =  this.barcodeTxt.getText().toString();
        // A blank barcode adds no product item; otherwise a single item carries it as barcode1.
        if (bCode != null && !bCode.trim().isEmpty()) {
            ProductItemDto pi = new ProductItemDto();
            pi.setBarcode1(bCode);
            product.getProductItems().add(pi);
        }
        return product;
    }
}
