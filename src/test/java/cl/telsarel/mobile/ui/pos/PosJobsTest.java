/*
 * Drives the point-of-sale screens end to end under Robolectric: each test signs in, works real
 * views and child screens, and checks the cart rows, the header totals and the records the
 * backend's store holds. A child screen's answer reaches its requester through deliver, which
 * waits for the child to finish and hands its result intent back. scan feeds a decoded code
 * straight into the scanner view's private result handler. The list helpers lay a RecyclerView out
 * on a 1080 by 5000 pixel area so its rows exist as child views, and rowWith, click, lines and
 * grid build on that. Every read of backend.store holds the store's monitor.
 */
package cl.telsarel.mobile.ui.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.AddPartyActivity;
import cl.telsarel.mobile.activities.AddProductActivity;
import cl.telsarel.mobile.activities.BarcodeActivity;
import cl.telsarel.mobile.activities.ImageSearchActivity;
import cl.telsarel.mobile.activities.ProductSearchActivity;
import cl.telsarel.mobile.models.Sale;
import cl.telsarel.mobile.utilities.ReceiptFactory;
import cl.telsarel.mobile.ui.products.ProductFeatureSelectDialog;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Issue 8: build a sale on the POS (scan, search, create a product, edit the cart, coupon/gift card/points, client). */
public class PosJobsTest extends AppTestCase {

    /**
     * Scanning a known code from the POS adds exactly one cart row, whose name carries its feature
     * text after " | ", and puts that item's price in the header total.
     */
    @Test
    public void addProductByBarcode() throws Exception {
        MainActivity main = signIn("vendedor", "1234");
        main.findViewById(R.id.pos_action_barcode).performClick();
        scan(main, "7801234000025");
        // The row shows up only after the scanned code has been looked up, so the test polls for
        // it instead of asserting at once.
        waitFor("scanned line", () -> lines(main).size() == 1);
        assertEquals("Polera Básica Andina | Rojo / M", lines(main).get(0));
        assertEquals("$9.990", text(main, R.id.pos_header_total));
    }

    /**
     * The scanner holds a camera wrapper only while it is in the foreground: stopping the activity
     * clears the private mCameraWrapper field and resuming sets it again. A decoded result after
     * the restart must still come back as the "barcode" extra of the result intent.
     */
    @Test
    public void scannerReleasesTheCameraInTheBackground() throws Exception {
        // Granted before setup so that the scanner view can open the camera as soon as the
        // activity resumes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<BarcodeActivity> scanner = Robolectric.buildActivity(BarcodeActivity.class).setup();
        ZXingScannerView view = scanner.get().findViewById(R.id.zxscan);
        // The field is private to the library's BarcodeScannerView, so it is read by reflection;
        // setAccessible has to come before any get.
        Field camera = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        camera.setAccessible(true);
        waitFor("camera", () -> get(camera, view) != null);
        // Pause and then stop is the order Android uses when the screen goes to the background;
        // right after it the wrapper must already be null.
        scanner.pause().stop();
        assertNull(camera.get(view));
        // Restart, start and resume is the matching order for coming back, after which the camera
        // is polled for again.
        scanner.restart().start().resume();
        waitFor("camera again", () -> get(camera, view) != null);
        // mResultHandler is the object the view hands decoded results to, so calling it directly
        // plays the part of a decode from camera frames.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(view)).handleResult(new Result("7801234000025", null, null, BarcodeFormat.EAN_13));
        assertEquals("7801234000025", shadowOf(scanner.get()).getResultIntent().getStringExtra("barcode"));
    }

    /**
     * Reads a reflected field and rethrows IllegalAccessException as an AssertionError, so the
     * polling conditions can read the field without handling a checked exception.
     */
    private static Object get(Field field, Object of) {
        try {
            return field.get(of);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Adds three products by the three routes the search screen offers: the brand grid, a text
     * search over the recent list, and the category tree with a feature dialog. A search closed
     * before its pick is answered must then leave the cart as it was.
     */
    @Test
    public void searchProductAndAddIt() {
        countRequests();
        MainActivity main = signIn("vendedor", "1234");
        // With nothing chosen before, the search opens on the brands: Patagonia Wear → Jeans.
        ProductSearchActivity search = openSearch(main);
        // click waits for the row to appear before tapping it, so the brand grid needs no separate
        // wait.
        click(grid(search), "Patagonia Wear");
        waitFor("brand products", () -> rowWith(grid(search), "Jeans Clásico") != null);
        pick(main, search, "Jeans Clásico");
        // Next time it opens on the recent products; a text search finds the Gorro.
        ProductSearchActivity again = openSearch(main);
        waitFor("recent products", () -> rowWith(grid(again), "Jeans Clásico") != null);
        // The search box is the action view of the menu's search item; setQuery with submit set to
        // true runs the search as pressing enter would.
        SearchView box = (SearchView) menu(again).findItem(R.id.search).getActionView();
        box.setQuery("gorro", true);
        waitFor("text results", () -> rowWith(grid(again), "Gorro de Lana") != null);
        pick(main, again, "Gorro de Lana");
        // By category, Vestuario → Poleras → Polera Básica asks for colour and size.
        ProductSearchActivity third = openSearch(main);
        ((BottomNavigationView) third.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_category);
        waitFor("categories", () -> rowWith(grid(third), "Vestuario") != null);
        click(grid(third), "Vestuario");
        click(grid(third), "Poleras");
        waitFor("category products", () -> rowWith(grid(third), "Polera Básica") != null);
        click(grid(third), "Polera Básica");
        // A product with variants opens ProductFeatureSelectDialog instead of finishing the
        // search; Robolectric's shadow gives the latest dialog shown.
        Dialog features = ShadowDialog.getLatestDialog();
        assertTrue(features instanceof ProductFeatureSelectDialog);
        ((Spinner) features.findViewById(R.id.color_spinner)).setSelection(1);
        ((Spinner) features.findViewById(R.id.size_spinner)).setSelection(1);
        features.findViewById(R.id.btn_accept).performClick();
        // The search finishes only after the dialog's accept, so its result is delivered after
        // that click.
        deliver(main, third);
        waitFor("three lines", () -> lines(main).size() == 3);
        assertEquals(Arrays.asList("Jeans Clásico Patagonia Wear", "Gorro de Lana Pudú", "Polera Básica Andina | Azul / M"), lines(main));
        assertEquals("$42.970", text(main, R.id.pos_header_total));
        // A search left before the picked product is found (the stand-in answers once its store
        // is free) takes the answer quietly.
        main.findViewById(R.id.pos_action_search).performClick();
        ActivityController<ProductSearchActivity> left = screen(ProductSearchActivity.class);
        waitFor("recent products", () -> rowWith(grid(left.get()), "Jeans Clásico") != null);
        // The store's monitor is held across both the tap and the destroy, so the backend cannot
        // read the picked product until the screen is gone. settle then lets that late answer
        // arrive, and the cart must still hold three rows.
        synchronized (backend.store) {
            click(grid(left.get()), "Jeans Clásico");
            left.pause().stop().destroy();
        }
        settle();
        assertEquals(3, lines(main).size());
    }

    /**
     * An unknown code opens a dialog that names it; accepting opens AddProductActivity with the
     * code filled in. The saved product joins the cart and is stored with its name, brand,
     * category, price, image and a single item carrying the scanned code.
     */
    @Test
    public void unknownBarcodeCreatesTheProduct() throws Exception {
        MainActivity main = signIn("vendedor", "1234");
        main.findViewById(R.id.pos_action_barcode).performClick();
        scan(main, "7809999999999");
        waitFor("not-found dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("7809999999999"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // focused is used because the brand and category fields show suggestion pop-ups, which
        // need a focused window.
        AddProductActivity add = focused(AddProductActivity.class);
        assertEquals("7809999999999", text(add, R.id.barcode_txt));
        type(add.findViewById(android.R.id.content), R.id.product_name, "Bufanda Alpaca");
        AutoCompleteTextView brand = add.findViewById(R.id.product_brand), category = add.findViewById(R.id.product_category);
        // Waits until both suggestion adapters hold more than one entry, so choose then sees
        // typing narrow a loaded list down to one.
        waitFor("brands and categories", () -> brand.getAdapter().getCount() > 1 && category.getAdapter().getCount() > 1);
        choose(brand, "Pud", "Pudú");
        // The 23 in the suggestion text is the same categoryId asserted on the stored product at
        // the end.
        choose(category, "Bufa", "Bufandas (23)");
        // Images: the web search opens on brand + name; tick the first result, search again (the
        // new rows start unticked) and accept.
        add.findViewById(R.id.add_image_title).performClick();
        ImageSearchActivity images = started(ImageSearchActivity.class);
        RecyclerView found = images.findViewById(R.id.image_recycler_view);
        waitFor("image results", () -> rows(found).size() > 0);
        rows(found).get(0).findViewById(R.id.select_cb).performClick();
        ((SearchView) menu(images).findItem(R.id.search).getActionView()).setQuery("pudu", true);
        waitFor("new image results", () -> rows(found).size() > 1);
        assertFalse(((CheckBox) rows(found).get(0).findViewById(R.id.select_cb)).isChecked());
        menu(images).performIdentifierAction(R.id.accept, 0);
        deliver(add, images);
        // Hiding the placeholder shows that the form took in the image accepted on the image
        // search.
        assertEquals(View.GONE, add.findViewById(R.id.product_image_add_placeholder).getVisibility());
        // Refused without a price; the retry sends the form as it is then.
        menu(add).performIdentifierAction(R.id.accept, 0);
        // The first accept has no price and is refused; its error dialog is dismissed before the
        // price is typed and the form is sent again.
        waitFor("refusal", () -> "Debe ingresar el precio".equals(PaymentJobsTest.error()));
        ShadowDialog.getLatestDialog().dismiss();
        type(add.findViewById(android.R.id.content), R.id.product_price, "12990");
        menu(add).performIdentifierAction(R.id.accept, 0);
        deliver(main, add);
        waitFor("new product line", () -> lines(main).size() == 1);
        assertEquals("Bufanda Alpaca Pudú", lines(main).get(0));
        assertEquals("$12.990", text(main, R.id.pos_header_total));
        // The new product is the store's product 5; reading it holds the store's monitor, as every
        // store access here does.
        synchronized (backend.store) {
            JsonObject p = backend.store.find("products", 5);
            assertEquals("Bufanda Alpaca", p.get("name").getAsString());
            assertEquals(3, p.get("brandId").getAsInt());
            assertEquals(23, p.get("categoryId").getAsInt());
            assertEquals(12990, p.get("price").getAsInt());
            assertEquals("/images/search-pudu-bufanda-alpaca.png", p.get("image").getAsString());
            assertEquals(1, p.getAsJsonArray("items").size());
            assertEquals("7809999999999", p.getAsJsonArray("items").get(0).getAsJsonObject().get("barcode").getAsString());
        }
    }

    /**
     * The search's add button starts AddProductActivity for a result. Instead of running that
     * form, the test hands the tabs fragment a result carrying productId 2 and checks that the
     * search passes that product on to the POS as a cart row.
     */
    @Test
    public void productCreatedFromTheSearchScreenLandsInTheSale() {
        MainActivity main = signIn("vendedor", "1234");
        ProductSearchActivity search = openSearch(main);
        search.findViewById(R.id.add_product_fab).performClick();
        Intent add = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
        // AddProductActivity answers with the id of the product it saved (here the Jeans, id 2).
        search.getSupportFragmentManager().findFragmentByTag("tabs_fragment")
                .onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("productId", 2));
        deliver(main, search);
        waitFor("created product line", () -> lines(main).size() == 1);
        assertEquals("Jeans Clásico Patagonia Wear", lines(main).get(0));
    }

    /**
     * Works quantities, a line discount, a sale discount, a comment line and a free-amount line
     * through the cart, then checks the Sale model behind it: two packs left, the percentage
     * discount kept on that line and the comment stored as a COMMENT item.
     */
    @Test
    public void editTheCart() throws Exception {
        MainActivity main = signIn("vendedor", "1234");
        countRequests();
        RecyclerView cart = main.findViewById(R.id.pos_recycler_view);
        main.findViewById(R.id.pos_action_barcode).performClick();
        scan(main, "7801234000063");
        settle();
        rowWith(cart, "Calcetines").findViewById(R.id.qty_btn).performClick();
        // 3 packs: the server's 3x2 rule adds its discount line.
        rowWith(cart, "Calcetines").findViewById(R.id.line_action_add).performClick();
        settle();
        rowWith(cart, "Calcetines").findViewById(R.id.line_action_add).performClick();
        settle();
        // At three packs a second row with the promotion's name follows the pack row.
        assertEquals(Arrays.asList("Calcetines Pack 3 Andina", "Promo 3x2 Calcetines"), lines(main));
        assertEquals("$9.980", text(main, R.id.pos_header_total));
        // 10 % off the line; the rule line is not added twice by the new analysis.
        rowWith(cart, "Calcetines").findViewById(R.id.line_discount).performClick();
        // false leaves the dialog in percentage mode; the item's discount type is asserted as '%'
        // at the end.
        discount(false, "10");
        settle();
        assertEquals(2, lines(main).size());
        // The analysis rerun by the new discount must not add the promotion row again, so the
        // count stays at 2.
        assertEquals("$8.483", text(main, R.id.pos_header_total));
        // $1.000 off the whole sale.
        main.findViewById(R.id.pos_global_discount).performClick();
        discount(true, "1000");
        settle();
        assertEquals("$7.483", text(main, R.id.pos_header_total));
        // The sale discount is shown apart in pos_discount, in parentheses: $8.483 less $1.000
        // gives the $7.483 total.
        assertEquals("($1.000)", text(main, R.id.pos_discount));
        // A comment line and a free-amount line.
        menu(main).performIdentifierAction(R.id.menu_add_comment, 0);
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(comment).getView()).setText("Entregar el viernes");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        menu(main).performIdentifierAction(R.id.menu_add_line, 0);
        Dialog line = ShadowDialog.getLatestDialog();
        ((EditText) line.findViewById(R.id.line_comment)).setText("Arreglo");
        ((EditText) line.findViewById(R.id.line_amount)).setText("2000");
        line.findViewById(R.id.btn_accept).performClick();
        settle();
        assertEquals(Arrays.asList("Calcetines Pack 3 Andina", "Promo 3x2 Calcetines", "Entregar el viernes", "Arreglo"), lines(main));
        // The free-amount line adds its $2.000 to the total: $7.483 + $2.000 = $9.483.
        assertEquals("$9.483", text(main, R.id.pos_header_total));
        // One pack less ends the promotion; each row moves up and keeps its own texts.
        rowWith(cart, "Calcetines").findViewById(R.id.line_action_subtract).performClick();
        settle();
        TextView unitPrice = rowWith(cart, "Arreglo").findViewById(R.id.product_unit_price);
        assertEquals(View.VISIBLE, unitPrice.getVisibility());
        assertEquals("$2.000/u ", unitPrice.getText().toString());
        // The free line down to 0 leaves the cart.
        rowWith(cart, "Arreglo").findViewById(R.id.qty_btn).performClick();
        rowWith(cart, "Arreglo").findViewById(R.id.line_action_subtract).performClick();
        settle();
        assertEquals(Arrays.asList("Calcetines Pack 3 Andina", "Entregar el viernes"), lines(main));
        assertEquals("$7.982", text(main, R.id.pos_header_total));
        // Casting getPos to PosFragment gives access to the Sale model; the quantity is compared
        // through the floating-point assertEquals with a delta of 0.
        Sale sale = ((PosFragment) main.getPos()).getSale();
        assertEquals(2, sale.getItems().get(0).getQuantity(), 0);
        assertEquals('%', sale.getItems().get(0).getDiscount().getType());
        assertEquals("COMMENT", sale.getItems().get(1).getType());
    }

    /**
     * With a client on the sale, a coupon, a gift card and the client's points are applied in
     * turn, each as its own cart row. Using the points hides the points button; when the product
     * goes to zero the rows below move up and the gift card row still shows its code.
     */
    @Test
    public void couponGiftCardAndPoints() throws Exception {
        MainActivity main = signIn("vendedor", "1234");
        countRequests();
        pickClient(main, "Pérez", "Juan Pérez");
        main.findViewById(R.id.pos_action_barcode).performClick();
        scan(main, "7801234000049");
        settle();
        prompt(main, R.id.menu_coupon, "BIENVENIDA10");
        settle();
        prompt(main, R.id.menu_giftcard, "GC1000");
        settle();
        // Before it is used, the points button shows the amount available, here $1.500.
        assertEquals("$1.500", text(main, R.id.pos_points_btn));
        main.findViewById(R.id.pos_points_btn).performClick();
        settle();
        assertEquals(Arrays.asList("Jeans Clásico Patagonia Wear", "Cupón bienvenida 10%", "Gift card GC1000 | GC1000", "Puntos utilizados"), lines(main));
        assertEquals("$40.991", text(main, R.id.pos_header_total));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pos_points_btn).getVisibility());
        Sale sale = ((PosFragment) main.getPos()).getSale();
        assertEquals(1, sale.getReceivedBy());
        assertEquals(9001, sale.getItems().get(2).getProductItemId());
        // The fourth item is the points row, stored with type EXCHANGE_POINTS.
        assertEquals("EXCHANGE_POINTS", sale.getItems().get(3).getType());
        // The Jeans down to 0: the gift card moves into the coupon's row and shows its number.
        RecyclerView cart = main.findViewById(R.id.pos_recycler_view);
        rowWith(cart, "Jeans").findViewById(R.id.qty_btn).performClick();
        rowWith(cart, "Jeans").findViewById(R.id.line_action_subtract).performClick();
        settle();
        assertEquals(Arrays.asList("Cupón bienvenida 10%", "Gift card GC1000 | GC1000", "Puntos utilizados"), lines(main));
    }

    /**
     * Picks a client by search, edits their e-mail and comuna through the form the client box
     * opens, and creates a new client whose RUT is formatted while typed and filled in by a
     * lookup. The edited values must reach both the POS header and the store's client 1.
     */
    @Test
    public void chooseEditAndCreateTheClient() throws Exception {
        MainActivity main = signIn("vendedor", "1234");
        pickClient(main, "juan", "Juan Pérez");
        assertEquals("Juan Pérez", text(main, R.id.pos_client_name));
        assertEquals("juan.perez@example.cl", text(main, R.id.pos_client_email_rut));
        // Edit: the client box opens the form filled in; a new comuna is picked from the suggestions.
        main.findViewById(R.id.pos_client_box).performClick();
        AddPartyActivity edit = focused(AddPartyActivity.class);
        waitFor("client loaded", () -> text(edit, R.id.party_name).equals("Juan Pérez"));
        assertEquals("15.678.234-3", text(edit, R.id.party_rut));
        type(edit.findViewById(android.R.id.content), R.id.party_email, "jperez@correo.cl");
        // The comuna is picked from the suggestions; the stored comunaId of 5 is checked at the
        // end.
        choose(edit.findViewById(R.id.party_comuna), "Viña d", "Viña del Mar");
        edit.findViewById(R.id.party_add_btn).performClick();
        deliver(main, edit);
        waitFor("edited client", () -> text(main, R.id.pos_client_email_rut).equals("jperez@correo.cl"));
        // New client from the search screen: the RUT is formatted as typed and looked up at the SII.
        main.findViewById(R.id.pos_action_add_user).performClick();
        waitFor("client search", () -> main.findViewById(R.id.add_party_fab) != null);
        main.findViewById(R.id.add_party_fab).performClick();
        AddPartyActivity add = started(AddPartyActivity.class);
        // Saved empty, it is refused; the save button comes back for the corrected form.
        add.findViewById(R.id.party_add_btn).performClick();
        waitFor("refusal", () -> PaymentJobsTest.error() != null);
        // Nothing follows the colon because the RUT field is empty; the save button must be
        // visible again for the corrected form.
        assertEquals("RUT no válido: ", PaymentJobsTest.error());
        assertEquals(View.VISIBLE, add.findViewById(R.id.party_add_btn).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        type(add.findViewById(android.R.id.content), R.id.party_rut, "771234569");
        // Typed as digits, 771234569 is formatted with its body 77123456 grouped in threes from
        // the right and the last digit after a dash: 77.123.456-9.
        assertEquals("77.123.456-9", text(add, R.id.party_rut));
        add.findViewById(R.id.party_search_sii).performClick();
        // The lookup fills in the name and makes the giro field visible.
        waitFor("SII data", () -> text(add, R.id.party_name).equals("Ferretería El Clavo Ltda"));
        assertEquals(View.VISIBLE, add.findViewById(R.id.party_giro).getVisibility());
        add.findViewById(R.id.party_add_btn).performClick();
        deliver(main, add);
        // pos_client_name can be absent while the POS view comes back, so it is checked for null
        // before its text is read.
        waitFor("new client on the sale", () -> main.findViewById(R.id.pos_client_name) != null
                && text(main, R.id.pos_client_name).equals("Ferretería El Clavo Ltda"));
        synchronized (backend.store) {
            JsonObject juan = backend.store.find("clients", 1);
            assertEquals("jperez@correo.cl", juan.get("email").getAsString());
            assertEquals(5, juan.get("comunaId").getAsInt());
        }
    }

    // Settings saved with no document type and no sale type: the POS finds products and sells as
    // getSale does then, a BOLETA of the store channel.
    @Test
    public void saleWithNoDocumentOrSaleTypeInTheSettings() throws Exception {
        // The saved settings are replaced by an empty JSON object and committed synchronously
        // before sign-in, so the app starts with neither a document type nor a sale type.
        app.getSharedPreferences("telsarel", Context.MODE_PRIVATE).edit().putString("settings", "{}").commit();
        // printer(true) returns a Capture whose receipt() is polled at the end to see that the
        // paid sale was printed.
        Capture printed = printer(true);
        MainActivity main = signIn("admin", "admin123");
        // Only the receipt type is set, to the third entry of ReceiptFactory's list, after
        // sign-in; document and sale types stay unset.
        app.getSaleSettings().setReceiptType(ReceiptFactory.getReceiptTypes().get(2));
        main.findViewById(R.id.pos_action_barcode).performClick();
        scan(main, "7801234000056");
        waitFor("scanned line", () -> lines(main).size() == 1);
        // A product created from the POS comes back by its id.
        ((PosFragment) main.getPos()).onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("productId", 2));
        waitFor("created product line", () -> lines(main).size() == 2);
        // So does a product picked in the search.
        ProductSearchActivity search = openSearch(main);
        ((SearchView) menu(search).findItem(R.id.search).getActionView()).setQuery("calcetines", true);
        waitFor("text results", () -> rowWith(grid(search), "Calcetines Pack 3") != null);
        pick(main, search, "Calcetines Pack 3");
        waitFor("picked line", () -> lines(main).size() == 3);
        // The PaymentJobsTest helpers open the payment and pay the whole sale in cash.
        PaymentJobsTest.click(main, R.id.pos_action_pay);
        PaymentJobsTest.pay(main, "Efectivo");
        // The polling condition also holds the store's monitor while it reads the invoice list.
        waitFor("invoice", () -> {
            synchronized (backend.store) {
                return backend.store.list("invoices").size() == 1;
            }
        });
        synchronized (backend.store) {
            JsonObject invoice = backend.store.list("invoices").get(0).getAsJsonObject();
            assertEquals("BOLETA", invoice.get("type").getAsString());
            // With nothing set, the stored invoice is a BOLETA with saleTypeId 1.
            assertEquals(1, invoice.get("saleTypeId").getAsInt());
            assertEquals(37970, invoice.get("total").getAsDouble(), 0);
        }
        waitFor("receipt", () -> printed.receipt() != null);
        // The POS settings show no channel until one is picked there.
        PaymentJobsTest.menu(main, R.id.action_setting);
        // The settings screen shows an empty sale type until one is picked; choose(1) takes the
        // second entry, which is saved with id 2.
        assertEquals("", text(main, R.id.pos_sale_type));
        PaymentJobsTest.click(main, R.id.lyt_sale_type);
        PaymentJobsTest.choose(1);
        assertEquals("Venta web", text(main, R.id.pos_sale_type));
        assertEquals(2, app.getSaleSettings().getSaleType().getId());
    }

    /**
     * A client created from the search with the company option ticked is stored as client 3, of
     * type ORGANIZATION, with its giro and its RUT formatted: 123456785 becomes 12.345.678-5.
     */
    @Test
    public void newClientChosenAsOrganizationKeepsItsGiro() {
        MainActivity main = signIn("vendedor", "1234");
        main.findViewById(R.id.pos_action_add_user).performClick();
        waitFor("client search", () -> main.findViewById(R.id.add_party_fab) != null);
        main.findViewById(R.id.add_party_fab).performClick();
        AddPartyActivity add = started(AddPartyActivity.class);
        type(add.findViewById(android.R.id.content), R.id.party_rut, "123456785");
        type(add.findViewById(android.R.id.content), R.id.party_name, "Almacén Don Tito");
        add.findViewById(R.id.party_company).performClick();
        type(add.findViewById(android.R.id.content), R.id.party_giro, "Almacén de barrio");
        add.findViewById(R.id.party_add_btn).performClick();
        // deliver waits for the form to finish, so the store already holds the client when it is
        // read.
        deliver(main, add);
        synchronized (backend.store) {
            JsonObject client = backend.store.find("clients", 3);
            assertEquals("12.345.678-5", client.get("rut").getAsString());
            assertEquals("ORGANIZATION", client.get("type").getAsString());
            assertEquals("Almacén de barrio", client.get("giro").getAsString());
        }
    }

    // Issue 27: the search grid pages through each listing once, the brand tab's letters go back to
    // a clean brand grid, and the search and new-product screens come back after a recreation.

    @Test
    public void productGridPagesThroughEachListing() {
        // Before sign-in, brand 3 gets 25 scarves and brand 2 gets 15 in category 23; the offsets
        // asserted below show pages of ten, so these take three and two pages.
        countRequests();
        scarves(3, 25);
        scarves(2, 15);
        MainActivity main = signIn("vendedor", "1234");
        // The listener is added after sign-in, so only listing requests made from the search
        // screen are recorded.
        List<String> asked = listingRequests();
        ProductSearchActivity search = openSearch(main);
        // A letter while Pudú's categories show brings the brands back two per row.
        click(grid(search), "Pudú");
        waitFor("Pudú's categories", () -> rowWith(grid(search), "Bufandas") != null);
        letter(search, "P");
        // A span count of 2 shows the brand grid, two per row, and not the category grid it
        // replaced.
        assertEquals(2, ((GridLayoutManager) grid(search).getLayoutManager()).getSpanCount());
        // Pudú's 25 scarves come in three pages, and no page after the last is asked for.
        scarvesOf(search, "Pudú");
        // toTheEnd scrolls on every poll, so each poll can ask for the next page until all 25 rows
        // show.
        waitFor("Pudú's scarves", () -> toTheEnd(grid(search)) == 25);
        toTheEnd(grid(search));
        settle();
        // One more scroll after the last page, then settle: the brand 3 listing must have asked
        // only for offsets 0, 10 and 20, never 30.
        assertEquals(Arrays.asList(0, 10, 20), offsets(asked, "3 23"));
        // Patagonia's 15 start again at the first page.
        letter(search, "P");
        scarvesOf(search, "Patagonia Wear");
        // Waiting until no refresh runs makes sure the first page has finished before the scroll
        // that asks for the second.
        waitFor("Patagonia's scarves", () -> toTheEnd(grid(search)) >= 10 && !refreshing(search));
        toTheEnd(grid(search));
        settle();
        // Brand 2's listing starts again at offset 0 instead of going on from brand 3's pages; its
        // 15 rows take offsets 0 and 10.
        assertEquals(Arrays.asList(0, 10), offsets(asked, "2 23"));
        assertEquals(15, grid(search).getAdapter().getItemCount());
        // A text search over Pudú's first page shows its own results only.
        letter(search, "P");
        scarvesOf(search, "Pudú");
        // Reopening brand 3's scarves asks for offset 0 again, the fourth entry of the "3 23"
        // offsets.
        waitFor("Pudú's first page", () -> grid(search).getAdapter().getItemCount() == 10 && !refreshing(search));
        ((SearchView) menu(search).findItem(R.id.search).getActionView()).setQuery("bufanda", true);
        // The text search shows all 40 scarves (25 + 15), and scrolling it to the end asks for no
        // further "3 23" page, so those offsets stay 0, 10, 20, 0.
        waitFor("text results", () -> grid(search).getAdapter().getItemCount() == 40);
        toTheEnd(grid(search));
        settle();
        assertEquals(40, grid(search).getAdapter().getItemCount());
        assertEquals(Arrays.asList(0, 10, 20, 0), offsets(asked, "3 23"));
        // A page that fails stops the spinner and is asked for again.
        letter(search, "P");
        scarvesOf(search, "Pudú");
        waitFor("Pudú's first page", () -> grid(search).getAdapter().getItemCount() == 10 && !refreshing(search));
        // With the backend stopped the next page request fails; an error shows and the refresh
        // indicator must be off.
        backend.stop();
        toTheEnd(grid(search));
        waitFor("failure", () -> PaymentJobsTest.error() != null);
        assertFalse(refreshing(search));
        ShadowDialog.getLatestDialog().dismiss();
        toTheEnd(grid(search));
        // Traced: reopening adds 0, the failed page adds 10 and the retry adds 10 again, giving 0,
        // 10, 20, 0, 0, 10, 10.
        assertEquals(Arrays.asList(0, 10, 20, 0, 0, 10, 10), offsets(asked, "3 23"));
        // A letter leaves no brand or category chosen: back then leaves the search.
        int sent = asked.size();
        letter(search, "P");
        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(sent, asked.size());
    }

    /**
     * Recreates the search, the new-product form and the image search mid-flow. Each must keep its
     * state: the search's pages are attached again, the form is restored only once, retyped brand
     * and category names are saved as new ones, and two ticked images both reach the form.
     */
    @Test
    public void newProductFromTheSearchScreenAfterRecreations() throws Exception {
        countRequests();
        MainActivity main = signIn("vendedor", "1234");
        main.findViewById(R.id.pos_action_search).performClick();
        // The search comes back with its pages in the new pager.
        ProductSearchActivity search = screen(ProductSearchActivity.class).recreate().get();
        assertTrue(grid(search).isAttachedToWindow());
        click(grid(search), "Pudú");
        waitFor("Pudú's products", () -> rowWith(grid(search), "Gorro de Lana") != null);
        search.findViewById(R.id.add_product_fab).performClick();
        // The new-product form comes back too, once.
        ActivityController<AddProductActivity> addScreen = screen(AddProductActivity.class).recreate().windowFocusChanged(true);
        AddProductActivity add = addScreen.get();
        List<Fragment> forms = add.getSupportFragmentManager().getFragments();
        // A single fragment means the restored form was not joined by a second one added on top.
        assertEquals(1, forms.size());
        View form = forms.get(0).getView();
        type(form, R.id.product_name, "Bufanda Alpaca");
        AutoCompleteTextView brand = form.findViewById(R.id.product_brand), category = form.findViewById(R.id.product_category);
        // settle lets the brand and category lists load before choose types.
        settle();
        // A brand and a category picked, then retyped, go by their new names.
        choose(brand, "Pud", "Pudú");
        // Text typed over a picked suggestion: the stored brand, looked up by its id, must carry
        // this typed name rather than the earlier pick.
        brand.setText("Pudú Kids");
        choose(category, "Bufa", "Bufandas (23)");
        category.setText("Chalinas");
        // Two images ticked both come back.
        form.findViewById(R.id.add_image_title).performClick();
        ImageSearchActivity images = screen(ImageSearchActivity.class).recreate().get();
        RecyclerView found = images.findViewById(R.id.image_recycler_view);
        waitFor("image results", () -> rows(found).size() > 0);
        ((SearchView) menu(images).findItem(R.id.search).getActionView()).setQuery("pudu", true);
        waitFor("more image results", () -> rows(found).size() > 1);
        rows(found).get(0).findViewById(R.id.select_cb).performClick();
        rows(found).get(1).findViewById(R.id.select_cb).performClick();
        menu(images).performIdentifierAction(R.id.accept, 0);
        deliver(add, images);
        assertEquals(3, ((ViewGroup) form.findViewById(R.id.product_images_container)).getChildCount());
        type(form, R.id.product_price, "12990");
        menu(add).performIdentifierAction(R.id.accept, 0);
        // The form finishing after accept shows the save went through.
        waitFor("saved", add::isFinishing);
        synchronized (backend.store) {
            JsonObject p = backend.store.find("products", 5);
            assertEquals("Bufanda Alpaca", p.get("name").getAsString());
            assertEquals("Pudú Kids", backend.store.find("brands", p.get("brandId").getAsInt()).get("name").getAsString());
            // The category is asserted only to have an id above 23, so the retyped name was not
            // saved as category 23.
            assertTrue(p.get("categoryId").getAsInt() > 23);
        }
    }

    /** Adds `count` scarves of the brand to the catalogue's Bufandas (category 23). */
    private void scarves(int brandId, int count) {
        // The store is changed under its monitor, as every other store access here.
        synchronized (backend.store) {
            for (int k = 1; k <= count; k++) {
                // Ids are 100 × brandId + k, so brand 3 gets 301 to 325 and brand 2 gets 201 to
                // 215; each scarf costs 5000 and has no items.
                backend.store.list("products").add(JsonParser.parseString("{\"id\": " + (100 * brandId + k) + ", \"name\": \"Bufanda "
                        + k + "\", \"brandId\": " + brandId + ", \"categoryId\": 23, \"price\": 5000, \"image\": \"/images/bufanda.png\", \"items\": []}"));
            }
        }
    }

    /** "brandId categoryId offset" of each product listing the app asks for, in order. */
    private List<String> listingRequests() {
        // A synchronized list, and offsets iterates it under that list's own lock, as
        // Collections.synchronizedList requires for iteration.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        app.getRequestQueue().addRequestEventListener((request, event) -> {
            // Only REQUEST_QUEUED is counted, so each request is recorded once and not again for
            // its later events.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/Pos/ListProductsPaged.rails")) {
                // For a URL holding "categoryId=23&brandId=3" and later "&offset=10", the entry
                // becomes "3 23 10"; categoryId must come before brandId in the URL, and a URL the
                // pattern does not match is kept whole.
                asked.add(request.getUrl().replaceAll(".*categoryId=(\\d+)&brandId=(\\d+).*&offset=(\\d+).*", "$2 $1 $3"));
            }
        });
        return asked;
    }

    /**
     * Collects, in order, the offsets of one listing: with listing "3 23", the entry "3 23 20"
     * yields 20. The space added after the listing keeps "3 23" from also matching entries that
     * start "3 230".
     */
    private static List<Integer> offsets(List<String> asked, String listing) {
        List<Integer> out = new ArrayList<>();
        synchronized (asked) {
            for (String a : asked) if (a.startsWith(listing + " ")) out.add(Integer.parseInt(a.substring(listing.length() + 1)));
        }
        return out;
    }

    /** Taps a brand, then its Bufandas. */
    private void scarvesOf(ProductSearchActivity search, String brand) {
        click(grid(search), brand);
        // Waits until the category row shows and no refresh is running, so the next tap reaches
        // the loaded categories.
        waitFor(brand + "'s categories", () -> rowWith(grid(search), "Bufandas") != null && !refreshing(search));
        click(grid(search), "Bufandas");
    }

    /** Taps a letter of the brand tab. */
    private static void letter(ProductSearchActivity search, String letter) {
        // The letter strip is found under the grid's grandparent; findViewsWithText matches a
        // case-insensitive substring, so the first view in the strip whose text contains the
        // letter is tapped.
        ArrayList<View> found = new ArrayList<>();
        ((View) grid(search).getParent().getParent()).findViewById(R.id.casts_container).findViewsWithText(found, letter, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static boolean refreshing(ProductSearchActivity search) {
        // The grid's direct parent is the SwipeRefreshLayout whose spinner tells whether a page is
        // still loading.
        return ((SwipeRefreshLayout) grid(search).getParent()).isRefreshing();
    }

    /** Scrolls the list to its last row, lays it out and returns its row count. */
    private static int toTheEnd(RecyclerView list) {
        // Scrolling to the last position and laying out binds the last row, which is what lets a
        // paging list ask for its next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        rows(list);
        return list.getAdapter().getItemCount();
    }

    /** Opens the client search from the POS, searches and taps the client. */
    private void pickClient(MainActivity main, String sword, String name) {
        main.findViewById(R.id.pos_action_add_user).performClick();
        waitFor("client search", () -> menu(main).findItem(R.id.search) != null);
        ((SearchView) menu(main).findItem(R.id.search).getActionView()).setQuery(sword, false);
        click(main.findViewById(R.id.party_recycler_view), name);
        // pos_client_name can be missing until the POS view is back, so it is checked for null
        // first.
        waitFor("client on the sale", () -> main.findViewById(R.id.pos_client_name) != null
                && text(main, R.id.pos_client_name).equals(name));
    }

    /** Taps a POS menu item whose dialog asks for one text, types it and accepts. */
    private static void prompt(MainActivity main, int item, String value) {
        // The latest alert dialog is the one the menu item just opened; its view is the single
        // EditText.
        menu(main).performIdentifierAction(item, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Fills the discount dialog just opened: an amount ($) or a percentage, then accepts. */
    private static void discount(boolean amount, String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens in percentage mode; tapping discount_amount switches it to an amount
        // before the value goes into dicount_amount_et.
        if (amount) dialog.findViewById(R.id.discount_amount).performClick();
        ((EditText) dialog.findViewById(R.id.dicount_amount_et)).setText(value);
        dialog.findViewById(R.id.btn_accept).performClick();
    }

    /** As started(type), with the window focused (suggestion pop-ups show only then). */
    private <T extends Activity> T focused(Class<T> type) {
        // Focus has to be set on the controller before get, since the form's suggestion pop-ups
        // appear only in a focused window.
        return screen(type).windowFocusChanged(true).get();
    }

    /** Types the start of a word in a suggestion field and taps the suggestion shown. */
    private void choose(AutoCompleteTextView field, String typed, String suggestion) {
        // Focus first, so the drop-down may show once the typed prefix has filtered the
        // suggestions.
        field.requestFocus();
        field.setText(typed);
        // Waits until the typed prefix has narrowed the suggestions to exactly one, so position 0
        // below is the wanted entry.
        waitFor(suggestion + " suggested", () -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        // The drop-down is the application's latest popup window, and its content view is the
        // ListView of suggestions.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping the suggestion must put its full text into the field.
        assertEquals(suggestion, field.getText().toString());
    }

    private ProductSearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.pos_action_search).performClick();
        // started returns the ProductSearchActivity the search button opened.
        return started(ProductSearchActivity.class);
    }

    /** Taps the product card and hands the chosen item back to the POS. */
    private void pick(MainActivity main, ProductSearchActivity search, String product) {
        click(grid(search), product);
        // The search finishes once a product is picked, and deliver then hands its result to the
        // POS.
        deliver(main, search);
    }

    private void deliver(Activity requester, Activity child) {
        // Waits until the child finishes, then passes its result code and intent to the requester
        // through Robolectric, which matches the child's starting intent to the requester's
        // pending request.
        waitFor(child.getClass().getSimpleName() + " result", child::isFinishing);
        shadowOf(requester).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The list of the search page on show (the pages are the tabs fragment's children). */
    public static RecyclerView grid(ProductSearchActivity search) {
        // The pager's current item gives the tag "android:switcher:<pager id>:<position>" under
        // which the tabs fragment's child manager holds the page on show.
        ViewPager pager = search.findViewById(R.id.viewpager);
        Fragment page = search.getSupportFragmentManager().findFragmentByTag("tabs_fragment").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem());
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** Every row of the list, laid out on a screen tall enough to hold them all. */
    static List<View> rows(RecyclerView list) {
        // Measuring at exactly 1080 by 5000 pixels and laying out makes the RecyclerView create
        // the rows that fit that area; rows beyond it are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) out.add(list.getChildAt(k));
        return out;
    }

    public static View rowWith(RecyclerView list, String text) {
        // Lays the list out again on every call and returns the first row holding a view whose
        // text contains the given text, case-insensitively, or null when no row does.
        for (View row : rows(list)) {
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return row;
        }
        return null;
    }

    void click(RecyclerView list, String text) {
        // Waits for the row first, then looks it up again, since each lookup lays the list out
        // anew.
        waitFor(text, () -> rowWith(list, text) != null);
        rowWith(list, text).performClick();
    }

    public static Menu menu(Activity a) {
        Toolbar bar = a.findViewById(R.id.toolbar);
        // Uses the layout's own toolbar when there is one, otherwise the support action bar's
        // toolbar.
        return (bar != null ? bar : (Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** The scanner the requester opened decodes `code`; its result goes back to the requester. */
    private void scan(Activity requester, String code) throws Exception {
        // The camera permission is granted before the scanner is started, then the decoded result
        // goes straight to the view's private result handler as an EAN-13 code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeActivity scanner = started(BarcodeActivity.class);
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner.findViewById(R.id.zxscan)))
                .handleResult(new Result(code, null, null, BarcodeFormat.EAN_13));
        deliver(requester, scanner);
    }

    /** The cart as shown: "name | features" per line. */
    static List<String> lines(MainActivity main) {
        // Each row gives its category_name text, followed by " | " and the features only when the
        // features view is visible and not empty.
        List<String> out = new ArrayList<>();
        for (View row : rows(main.findViewById(R.id.pos_recycler_view))) {
            TextView features = row.findViewById(R.id.pos_line_features);
            out.add(((TextView) row.findViewById(R.id.category_name)).getText()
                    + (features.getVisibility() == View.VISIBLE && features.length() > 0 ? " | " + features.getText() : ""));
        }
        return out;
    }

    static String text(Activity a, int id) {
        // Reads a TextView's text as a String; the id must name a TextView present in the
        // activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
