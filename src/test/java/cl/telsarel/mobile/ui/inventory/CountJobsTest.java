/*
 * Drives the inventory count screens end to end under Robolectric: the audits list in the main
 * activity, the count form and counting screen, and the stock-by-facility screen reached from
 * product search. Each test signs in, works the views by ID, and waits on adapters with waitFor,
 * because their rows arrive asynchronously. It then reads the shared backend.store under its lock
 * to check what the screens saved. Helpers shared with the guide and sales tests do the scanning,
 * saving, tab switching and reading of rows. The local helpers open the audits list, fill
 * autocomplete fields, read stored stock and open the stock list from a search. Several tests
 * recreate an activity to check that loaded or still-loading state carries over to the new
 * instance.
 */
package cl.telsarel.mobile.ui.inventory;

import static cl.telsarel.mobile.ui.guias.GuiasJobsTest.saveCount;
import static cl.telsarel.mobile.ui.guias.GuiasJobsTest.scan;
import static cl.telsarel.mobile.ui.guias.GuiasJobsTest.secondTab;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.alertShown;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.drawerItem;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.row;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.CountActivity;
import cl.telsarel.mobile.activities.InventoryActivity;
import cl.telsarel.mobile.activities.ProductSearchActivity;
import cl.telsarel.mobile.ui.pos.PosJobsTest;

/** Issue 12: inventory audits (TakeInventoryFragment, CountActivity), counting by barcode, stock by facility. */
public class CountJobsTest extends AppTestCase {

    /**
     * Opens the audits list from the drawer and returns it once its adapter has at least one row,
     * so callers can read row 0 at once.
     */
    private RecyclerView openAudits(MainActivity main) {
        drawerItem(main, R.id.nav_take_inventory);
        RecyclerView list = main.findViewById(R.id.main_recycler);
        waitFor("audits", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Types into an autocomplete field (again while it suggests nothing, as its list may load after
     * a filter ran) and taps the suggestion shown as choice, which the field then shows.
     */
    private void pick(View form, int id, String typed, String choice) {
        AutoCompleteTextView field = form.findViewById(id);
        waitFor("suggestions loaded", () -> {
            // Setting the text again each time the adapter is still empty reruns the filter, so
            // suggestions that load after the first filter still appear.
            if (field.getAdapter().getCount() == 0) field.setText(typed);
            return field.getAdapter().getCount() > 0;
        });
        // Typing once more after the list has loaded filters the full list, and the next wait then
        // requires the first suggestion to equal choice exactly, for example "Pol" must put
        // "Poleras (11)" first.
        field.setText(typed);
        waitFor("suggestion " + choice, () -> field.getAdapter().getCount() > 0 && field.getAdapter().getItem(0).toString().equals(choice));
        // Passing false sets the shown text without filtering again, so the adapter keeps the
        // entry checked above at position 0.
        field.setText(choice, false);
        // The listener is called directly with position 0, the entry the wait confirmed, and with
        // a null parent and view.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * Reads an item's stock at one facility straight from the store: it walks every product's
     * items array, matches the item by id, and reads the facility's entry in that item's stock
     * object.
     */
    private double stock(int productItemId, int facilityId) {
        // Every read of backend.store in these tests holds its lock, so the walk does not
        // interleave with writes from request handling.
        synchronized (backend.store) {
            for (com.google.gson.JsonElement p : backend.store.list("products")) {
                for (com.google.gson.JsonElement it : p.getAsJsonObject().getAsJsonArray("items")) {
                    if (it.getAsJsonObject().get("id").getAsInt() == productItemId) {
                        // The facility id becomes a string key, so facility 2 reads stock["2"]; an
                        // absent key makes get return null, and getAsDouble then throws.
                        return it.getAsJsonObject().getAsJsonObject("stock").get("" + facilityId).getAsDouble();
                    }
                }
            }
        }
        // Reached only when no product has an item with that id, which fails the test and names
        // the id.
        throw new AssertionError("no item " + productItemId);
    }

    @Test
    public void startsANewCountFromTheFormAndSavesIt() {
        MainActivity main = signIn("admin", "admin123");
        RecyclerView list = openAudits(main);
        main.findViewById(R.id.add).performClick();
        CountActivity count = started(CountActivity.class);
        View form = count.getWindow().getDecorView();
        pick(form, R.id.facility, "Mall", "Tienda Mall");
        pick(form, R.id.product_category, "Pol", "Poleras (11)");
        pick(form, R.id.product_brand, "And", "Andina");
        form.findViewById(R.id.ok).performClick();
        // Idling the main looper runs the work posted by the OK click before the count list is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView items = count.findViewById(R.id.count_recycler_view);
        // Three rows means the facility, category and brand filters all applied; with the facility
        // alone the later test gets six.
        waitFor("stock to count", () -> items.getAdapter().getItemCount() == 3);
        scan(count, "7801234000032");
        scan(count, "7801234000032");
        // Two scans of one barcode add up on a single row: expected 7, counted 2.
        assertEquals("Esperado: 7", text(row(items, 0), R.id.count_quantity));
        assertEquals("2", text(row(items, 0), R.id.count_counted));
        int countId = saveCount(count, "Finalizar conteo", "Cierre de mes").getIntExtra("countId", 0);
        // Finalizing writes the counts into stock: scanned item 103 now holds 2 at facility 2,
        // item 101, which was not scanned, holds 0 there, and its stock at facility 1 stays 10.
        assertEquals(2.0, stock(103, 2), 0);
        assertEquals(0.0, stock(101, 2), 0);
        assertEquals(10.0, stock(101, 1), 0);

        drawerItem(main, R.id.nav_take_inventory);
        RecyclerView audits = main.findViewById(R.id.main_recycler);
        // The existing audit plus the new one make two rows, with the new one listed first.
        waitFor("new audit listed", () -> audits.getAdapter().getItemCount() == 2);
        View row = row(audits, 0);
        assertEquals("Tienda Mall", text(row, R.id.facility));
        assertEquals("Conteo finalizado (con diferencias)", text(row, R.id.status));
        assertEquals("Cierre de mes", text(row, R.id.comment));
        synchronized (backend.store) {
            // The stored status is looked up under the lock by the id that saveCount returned.
            assertEquals(2, backend.store.find("counts", countId).get("status").getAsInt());
        }
    }

    @Test
    public void reopensAnAuditAndKeepsCounting() {
        // The stored date is set before sign-in, so the list must format it as the day/month/year
        // and time text checked below.
        synchronized (backend.store) {
            backend.store.find("counts", 1).addProperty("date", "2024-03-05T12:30:00");
        }
        MainActivity main = signIn("admin", "admin123");
        RecyclerView list = openAudits(main);
        assertEquals("Conteo abierto (con diferencias)", text(row(list, 0), R.id.status));
        assertEquals("05/03/24 12:30", text(row(list, 0), R.id.date));
        row(list, 0).performClick();
        CountActivity count = started(CountActivity.class);
        RecyclerView items = count.findViewById(R.id.count_recycler_view);
        waitFor("count loaded", () -> items.getAdapter().getItemCount() == 2);
        assertEquals("2", text(row(items, 1), R.id.count_counted));
        scan(count, "7801234000056");
        // Row 0 shows 3 after a single scan, and the store below holds 3 for item 0, so the scan
        // adds to the count loaded from the store rather than starting at zero.
        assertEquals("3", text(row(items, 0), R.id.count_counted));
        saveCount(count, "Guardar y mantener abierto", "Sigue abierto");
        drawerItem(main, R.id.nav_take_inventory);
        RecyclerView audits = main.findViewById(R.id.main_recycler);
        // The wait also checks the comment, because the list can first show the row as it was
        // before the save.
        waitFor("audit saved", () -> audits.getAdapter().getItemCount() == 1 && text(row(audits, 0), R.id.comment).equals("Sigue abierto"));
        assertEquals("Guía N° 301", text(row(audits, 0), R.id.description));
        assertEquals("Tienda Mall", text(row(audits, 0), R.id.facility));
        synchronized (backend.store) {
            JsonObject saved = backend.store.find("counts", 1);
            // Keeping the count open stores a status that differs from the one the finalized count
            // got in the first test.
            assertEquals(3, saved.get("status").getAsInt());
            assertEquals(3, saved.getAsJsonArray("items").get(0).getAsJsonObject().get("counted").getAsInt());
        }
    }

    @Test
    public void countAccumulatesByBarcodeOrItemId() {
        signIn("admin", "admin123");
        // The invoiceId extra opens the count directly on that invoice's items, without the form.
        CountActivity count = Robolectric.buildActivity(CountActivity.class,
                new Intent(app, CountActivity.class).putExtra("invoiceId", 5002)).setup().get();
        RecyclerView items = count.findViewById(R.id.count_recycler_view);
        waitFor("guía items", () -> items.getAdapter().getItemCount() == 1);
        scan(count, "7801234000049");
        // A barcode and a bare item id both match the same single row, so the two scans leave
        // counted at 2.
        scan(count, "201");
        assertEquals("2", text(row(items, 0), R.id.count_counted));

        // An unknown code raises an alert and leaves the counts unchanged, but it is still logged
        // in the history tab.
        scan(count, "999");
        assertEquals("No se encontro producto para barra '999'", alertShown());
        assertEquals("2", text(row(items, 0), R.id.count_counted));
        secondTab(count);
        CountTabFragment tabs = (CountTabFragment) count.getSupportFragmentManager().findFragmentByTag("count_fragment");
        RecyclerView history = tabs.getCountHistoyFragment().getView().findViewById(R.id.count_recycler_view);
        // The history holds all three scans with the newest first, so row 0 is the unknown code.
        assertEquals(3, history.getAdapter().getItemCount());
        assertEquals("999", text(row(history, 0), R.id.count_barcode));
    }

    @Test
    public void formTakesOnlyWhatItsFieldsShowAndTheCountSurvivesRecreation() {
        signIn("admin", "admin123");
        ActivityController<CountActivity> controller = Robolectric.buildActivity(CountActivity.class,
                new Intent(app, CountActivity.class).putExtra("inventoryCountId", 0)).setup();
        // Recreating before anything is picked checks that the form works on the new activity
        // instance.
        controller.recreate();
        CountActivity count = controller.get();
        View form = count.getWindow().getDecorView();
        pick(form, R.id.facility, "Mall", "Tienda Mall");
        // Clearing a field that was picked must also drop its choice, so the empty facility is
        // refused.
        type(form, R.id.facility, "");
        form.findViewById(R.id.ok).performClick();
        assertEquals("Debe ingresar la instalación de toma de inventario.", alertShown());

        pick(form, R.id.facility, "Mall", "Tienda Mall");
        pick(form, R.id.product_category, "Pol", "Poleras (11)");
        pick(form, R.id.product_brand, "And", "Andina");
        // Clearing category and brand after picking them widens the count to every stock row of
        // the facility.
        type(form, R.id.product_category, "");
        type(form, R.id.product_brand, "");
        form.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // controller.get() is read on each poll so that the lookup targets the instance the
        // controller currently holds.
        waitFor("all the stock of the facility", () -> ((RecyclerView) controller.get().findViewById(R.id.count_recycler_view)).getAdapter().getItemCount() == 6);

        // A second recreation after the rows have loaded must bring the six rows back, with scans
        // still applying: counted 1 on the first row.
        controller.recreate();
        count = controller.get();
        RecyclerView items = count.findViewById(R.id.count_recycler_view);
        waitFor("stock reloaded", () -> items.getAdapter().getItemCount() == 6);
        scan(count, "7801234000032");
        assertEquals("Esperado: 7", text(row(items, 0), R.id.count_quantity));
        assertEquals("1", text(row(items, 0), R.id.count_counted));
    }

    @Test
    public void reopenedCountRecreatedWhileLoadingTakesScans() {
        signIn("admin", "admin123");
        ActivityController<CountActivity> controller;
        // The stand-in answers once the screen has been recreated, so the first screen's reply comes after it is gone.
        synchronized (backend.store) {
            controller = Robolectric.buildActivity(CountActivity.class,
                    new Intent(app, CountActivity.class).putExtra("inventoryCountId", 1)).setup();
            controller.recreate();
        }
        CountActivity count = controller.get();
        RecyclerView items = count.findViewById(R.id.count_recycler_view);
        // Rows loading on the recreated instance, and the scan below reaching its list, show that
        // the reply landed on the live screen.
        waitFor("count loaded", () -> items.getAdapter().getItemCount() == 2);
        scan(count, "7801234000056");
        assertEquals("3", text(row(items, 0), R.id.count_counted));
        secondTab(count);
        CountTabFragment tabs = (CountTabFragment) count.getSupportFragmentManager().findFragmentByTag("count_fragment");
        RecyclerView history = tabs.getCountHistoyFragment().getView().findViewById(R.id.count_recycler_view);
        assertEquals("7801234000056", text(row(history, 0), R.id.count_barcode));
    }

    @Test
    public void longPressInTheProductSearchShowsTheStockByFacility() {
        MainActivity main = signIn("admin", "admin123");
        main.findViewById(R.id.pos_action_search).performClick();
        ProductSearchActivity search = started(ProductSearchActivity.class);
        RecyclerView facilities = stockOf(search, "polera", "Polera Básica");
        View centro = row(facilities, 0);
        // Each facility row shows the facility name in product_color and its total in qty_btn: 18
        // for the first and 11 for the second.
        assertEquals("Tienda Centro", text(centro, R.id.product_color));
        assertEquals("18", text(centro, R.id.qty_btn));
        assertEquals("11", text(row(facilities, 1), R.id.qty_btn));
        // Each facility row holds a nested list with one row per item, such as 10 for the first
        // item at the first facility.
        RecyclerView items = centro.findViewById(R.id.recycler_view);
        assertEquals("Rojo / S", text(row(items, 0), R.id.product_color));
        assertEquals("10", text(row(items, 0), R.id.qty_btn));
        RecyclerView jeans = stockOf(search, "jeans", "Jeans Clásico");
        assertEquals("8", text(row(jeans, 0), R.id.qty_btn));
        assertEquals("6", text(row(jeans, 1), R.id.qty_btn));
    }

    @Test
    public void stockByFacilityIsShownOnceAfterRecreation() {
        signIn("admin", "admin123");
        ActivityController<InventoryActivity> controller = Robolectric.buildActivity(InventoryActivity.class,
                new Intent(app, InventoryActivity.class).putExtra("productId", 1)).setup();
        controller.recreate();
        InventoryActivity inventory = controller.get();
        // After recreation exactly one fragment is attached, so the restored fragment is not
        // joined by a second copy.
        assertEquals(1, inventory.getSupportFragmentManager().getFragments().size());
        RecyclerView facilities = inventory.findViewById(R.id.recycler_view);
        waitFor("stock", () -> facilities.getAdapter().getItemCount() == 2);
        assertEquals("18", text(row(facilities, 0), R.id.qty_btn));
    }

    /** Searches the word, long-presses the product's card and returns the stock list it opens, loaded. */
    private RecyclerView stockOf(ProductSearchActivity search, String word, String product) {
        ((SearchView) PosJobsTest.menu(search).findItem(R.id.search).getActionView()).setQuery(word, true);
        // The grid is polled until the product's card appears, then fetched again so it can be
        // long-pressed.
        waitFor(product, () -> PosJobsTest.rowWith(PosJobsTest.grid(search), product) != null);
        PosJobsTest.rowWith(PosJobsTest.grid(search), product).performLongClick();
        RecyclerView facilities = started(InventoryActivity.class).findViewById(R.id.recycler_view);
        waitFor("stock", () -> facilities.getAdapter().getItemCount() == 2);
        return facilities;
    }
}
