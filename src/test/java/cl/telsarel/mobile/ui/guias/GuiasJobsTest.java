/*
 * Exercises the guía screens end to end against the test backend: the filtered list, the detail
 * with its history, state changes, counts made by scanning, and a rebuild while loading. A final
 * test checks GuiaStateMachine's offered next steps without any screen. Public static helpers are
 * reused elsewhere: menu reads the toolbar found in the window, menuItem picks a menu item by its
 * title, scan sends digit key events, and saveCount picks a save item, confirms the comment dialog
 * and then waits for the screen to finish. Each helper idles the main looper after acting, so the
 * views it returns or changes have settled. Store checks read the backend store under its monitor.
 */
package cl.telsarel.mobile.ui.guias;

import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.confirm;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.drawerItem;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.find;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.row;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.pick;
import static cl.telsarel.mobile.ui.pos.sales.SalesJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.CountActivity;
import cl.telsarel.mobile.activities.GuiaActivity;
import cl.telsarel.mobile.models.Guia;
import cl.telsarel.mobile.models.GuiaStateMachine;
import cl.telsarel.mobile.ui.pos.sales.SalesJobsTest;

/** Issue 12: guías (GuiasFragment, GuiaActivity), their state changes and their counts. */
public class GuiasJobsTest extends AppTestCase {

    /**
     * Opens the guías section from the navigation drawer and returns its list, which may still be
     * loading.
     */
    public static RecyclerView openGuias(MainActivity main) {
        drawerItem(main, R.id.nav_guias);
        return main.findViewById(R.id.guias_recycler);
    }

    /** The options menu of an activity with a window action bar. */
    public static Menu menu(Activity activity) {
        // Idles first so the toolbar menu has been inflated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    public static void menuItem(Activity activity, String title) {
        Menu menu = menu(activity);
        // The item is found by its position in the title list, so the title must be present in the
        // menu.
        menu.performIdentifierAction(menu.getItem(titles(menu).indexOf(title)).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the titles in menu order, which lets tests compare the offered actions as a list.
     */
    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /** Types a barcode on the hardware scanner: its characters and Enter as key events. */
    public static void scan(Activity activity, String barcode) {
        // The trailing newline becomes Enter; every other character must be a digit, since '7'
        // maps to KEYCODE_0 + 7, which is KEYCODE_7.
        for (char c : (barcode + "\n").toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            // Each key sends a down event and then an up event, as a hardware scanner does.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a save item of the count menu, types the comment and confirms; returns the count's result. */
    public static Intent saveCount(CountActivity count, String item, String comment) {
        menuItem(count, item);
        // The comment dialog is taken as the latest dialog, which is the one the save item just
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(comment);
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Saving is asynchronous, so the result code is read only after the count screen has
        // finished.
        waitForFinish(count);
        assertEquals(Activity.RESULT_OK, shadowOf(count).getResultCode());
        return shadowOf(count).getResultIntent();
    }

    static void waitForFinish(Activity activity) {
        // Polls for up to 20 seconds; each idleFor advances the looper clock by 50 ms so delayed
        // tasks can run.
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // Fails with a message if the deadline passed and the activity never finished.
        assertTrue("activity finished", activity.isFinishing());
    }

    private GuiaActivity openGuia(MainActivity main) {
        RecyclerView list = openGuias(main);
        // Both seeded guías must be listed before the first row's details action is picked.
        waitFor("guías", () -> list.getAdapter().getItemCount() == 2);
        pick(list, 0, R.id.action_details);
        GuiaActivity guia = started(GuiaActivity.class);
        // The number field starts with "Guia" only once the guía has loaded.
        waitFor("guía loaded", () -> text(guia.getWindow().getDecorView(), R.id.document_number).startsWith("Guia"));
        return guia;
    }

    /** Opens the second tab (Historial / Registro) of a pager screen. */
    public static void secondTab(Activity activity) {
        // Selecting the tab and then idling lets the pager attach the second page before its views
        // are looked up.
        find(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView journal(GuiaActivity guia) {
        // The history list exists only on the second tab, so the tab is selected before the list
        // is looked up.
        secondTab(guia);
        return guia.findViewById(R.id.journal_recycler_view);
    }

    @Test
    public void listFiltersByNumberDatesFacilityDestinationAndState() {
        MainActivity main = signIn("admin", "admin123");
        RecyclerView list = openGuias(main);
        waitFor("guías", () -> list.getAdapter().getItemCount() == 2);
        // Row 0 is guía 301; its date field shows origin and destination.
        View first = row(list, 0);
        assertEquals("N° 301", text(first, R.id.textNumber));
        assertEquals("Tienda Centro → Tienda Mall", text(first, R.id.textDate));
        assertEquals("Enviado", text(first, R.id.state));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btnFilter, 0);
        SalesJobsTest.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        ((EditText) drawer.findViewById(R.id.editTextNumberDocument)).setText("302");
        drawer.findViewById(R.id.btn_apply).performClick();
        // Filtering by number 302 leaves only that guía.
        waitFor("number 302", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("N° 302", text(row(list, 0), R.id.textNumber));

        ((EditText) drawer.findViewById(R.id.editTextNumberDocument)).setText("");
        ((Spinner) drawer.findViewById(R.id.facilitiesSpinner)).setSelection(1);
        ((Spinner) drawer.findViewById(R.id.desinationSpinner)).setSelection(2);
        ((Spinner) drawer.findViewById(R.id.stateSpinner)).setSelection(2);
        drawer.findViewById(R.id.btn_apply).performClick();
        // The spinner positions are picked by index; with these selections only guía 301 remains.
        waitFor("1 → 2, not received", () -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.textNumber).equals("N° 301"));

        ((Spinner) drawer.findViewById(R.id.desinationSpinner)).setSelection(0);
        ((Spinner) drawer.findViewById(R.id.stateSpinner)).setSelection(0);
        drawer.findViewById(R.id.editTextDateTo).performClick();
        // Sets the upper date bound to two days before today.
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, -2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drawer.findViewById(R.id.btn_apply).performClick();
        // Same rows as before the click: wait for the list's answer (its loading indicator off).
        waitFor("up to two days ago", () -> !((SwipeRefreshLayout) list.getParent()).isRefreshing()
                && list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.textNumber).equals("N° 301"));
        ((Spinner) drawer.findViewById(R.id.stateSpinner)).setSelection(1);
        drawer.findViewById(R.id.btn_apply).performClick();
        waitFor("none received", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void guiaShowsDetailAndHistoryAndChangesState() {
        MainActivity main = signIn("admin", "admin123");
        GuiaActivity guia = openGuia(main);
        View detail = guia.getWindow().getDecorView();
        assertEquals("Guia N°301", text(detail, R.id.document_number));
        assertEquals("Destino: Tienda Mall", text(detail, R.id.destination));
        assertEquals("Origen: Tienda Centro", text(detail, R.id.origin));
        assertEquals("Enviado", text(detail, R.id.document_state));
        assertEquals("Polera Básica Rojo / S", text(row(guia.findViewById(R.id.items_recycler_view), 0), R.id.product_name));
        RecyclerView journal = journal(guia);
        // The seeded guía has three history entries before any change.
        waitFor("history", () -> journal.getAdapter().getItemCount() == 3);
        assertEquals("Despachada", text(row(journal, 1), R.id.journal_comment));

        // The actions offered are the next states of the guía's current state.
        assertEquals(List.of("Contar", "Recibir", "Anular"), titles(menu(guia)));
        menuItem(guia, "Recibir");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("Llegó completa");
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Receiving adds a fourth history entry carrying the typed comment.
        waitFor("history reloaded", () -> journal.getAdapter().getItemCount() == 4);
        assertEquals("Recibido", text(detail, R.id.document_state));
        // Once the guía has been received, Recibir is no longer offered.
        assertEquals(List.of("Contar", "Anular"), titles(menu(guia)));
        assertEquals("Llegó completa", text(row(journal, 3), R.id.journal_comment));
        synchronized (backend.store) {
            // The stored guía with id 5001 must also have changed state, not only the screen.
            assertEquals("Recibido", backend.store.find("guias", 5001).get("status").getAsString());
        }
    }

    @Test
    public void countsAGuiaByScanningAndReopensTheCountFromHistory() {
        MainActivity main = signIn("admin", "admin123");
        GuiaActivity guia = openGuia(main);
        menuItem(guia, "Contar");
        CountActivity count = started(CountActivity.class);
        RecyclerView items = count.findViewById(R.id.count_recycler_view);
        // The count lists the guía's two items before anything is scanned.
        waitFor("guía items", () -> items.getAdapter().getItemCount() == 2);
        scan(count, "7801234000056");
        scan(count, "7801234000018");
        scan(count, "7801234000018");
        assertEquals("Polera Básica", text(row(items, 0), R.id.product_name));
        // Row 0 shows 2, matching the barcode that was scanned twice.
        assertEquals("2", text(row(items, 0), R.id.count_counted));
        assertEquals("1", text(row(items, 1), R.id.count_counted));

        // Saving and keeping the count open stores it with status 3 and the counts scanned so far.
        Intent result = saveCount(count, "Guardar y mantener abierto", "Faltan 2 poleras");
        int countId = result.getIntExtra("countId", 0);
        synchronized (backend.store) {
            JsonObject saved = backend.store.find("counts", countId);
            assertEquals(3, saved.get("status").getAsInt());
            assertEquals(2, saved.getAsJsonArray("items").get(0).getAsJsonObject().get("counted").getAsInt());
        }
        // Passes the count's result into the guía screen, which then shows the count in its
        // history.
        guia.onActivityResult(108, Activity.RESULT_OK, result);
        RecyclerView journal = journal(guia);
        waitFor("count in the history", () -> journal.getAdapter().getItemCount() == 4);
        assertEquals("CONTEO N° " + countId, text(row(journal, 3), R.id.journal_reason));

        // Tapping the state of the count's history row reopens that count.
        row(journal, 3).findViewById(R.id.state).performClick();
        CountActivity reopened = started(CountActivity.class);
        RecyclerView counted = reopened.findViewById(R.id.count_recycler_view);
        waitFor("count loaded", () -> counted.getAdapter().getItemCount() == 2);
        // The reopened count starts from the saved quantities, not from zero.
        assertEquals("2", text(row(counted, 0), R.id.count_counted));
        scan(reopened, "7801234000018");
        // One more scan raises row 0 from 2 to 3; finishing stores the count with status 2.
        saveCount(reopened, "Finalizar conteo", "Completo");
        synchronized (backend.store) {
            JsonObject saved = backend.store.find("counts", countId);
            assertEquals(2, saved.get("status").getAsInt());
            assertEquals(3, saved.getAsJsonArray("items").get(0).getAsJsonObject().get("counted").getAsInt());
        }
    }

    @Test
    public void guiaScreenRebuiltBeforeTheGuiaArrivesShowsItAndItsActions() {
        MainActivity main = signIn("admin", "admin123");
        RecyclerView list = openGuias(main);
        waitFor("guías", () -> list.getAdapter().getItemCount() == 2);
        pick(list, 0, R.id.action_details);
        // Waits for the start intent so the test can build the activity itself and control its
        // lifecycle.
        waitFor("GuiaActivity", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<GuiaActivity> screen = Robolectric.buildActivity(GuiaActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Rebuilt (a rotation) while the stand-in, its store busy, has not answered yet.
        synchronized (backend.store) {
            // The store lock is held through setup and recreate, so the guía request is answered
            // only after the rebuild.
            screen.setup();
            screen.recreate();
        }
        View detail = screen.get().getWindow().getDecorView();
        waitFor("guía loaded", () -> text(detail, R.id.document_number).startsWith("Guia"));
        assertEquals("Guia N°301", text(detail, R.id.document_number));
        assertEquals("Polera Básica Rojo / S", text(row(screen.get().findViewById(R.id.items_recycler_view), 0), R.id.product_name));
        // The rebuilt screen shows the same actions as a screen that was never rebuilt.
        assertEquals(List.of("Contar", "Recibir", "Anular"), titles(menu(screen.get())));
    }

    /**
     * Builds a bare guía with only the fields the state machine reads in these checks.
     */
    private static Guia guia(int origin, int destination, String type, String status) {
        Guia guia = new Guia();
        guia.originId = origin;
        guia.destinationId = destination;
        guia.type = type;
        guia.status = status;
        return guia;
    }

    /**
     * Collects only the status names of the steps offered, in the order GuiaStateMachine returns
     * them.
     */
    private static List<String> next(Guia guia) {
        List<String> statuses = new ArrayList<>();
        for (GuiaStateMachine.GuiaStateItem item : GuiaStateMachine.getStatuses(guia, 0)) statuses.add(item.status);
        return statuses;
    }

    @Test
    public void stateMachineOffersTheNextStepsOfEachKindOfGuia() {
        // transfer: Ingresado → Cerrado → Enviado → Recibido, Cerrado back to Ingresado, Anulado at every step
        assertEquals(List.of("Cerrado", "Anulado"), next(guia(1, 2, "GUIA_TRASLADO", "Ingresado")));
        // From Cerrado a transfer can also go back to Ingresado; Anulado is listed before that
        // return step.
        assertEquals(List.of("Enviado", "Anulado", "Ingresado"), next(guia(1, 2, "GUIA_TRASLADO", "Cerrado")));
        assertEquals(List.of("Recibido", "Anulado"), next(guia(1, 2, "GUIA_TRASLADO", "Enviado")));
        assertEquals(List.of("Anulado"), next(guia(1, 2, "GUIA_TRASLADO", "Recibido")));
        // An annulled guía offers no further step.
        assertEquals(List.of(), next(guia(1, 2, "GUIA_TRASLADO", "Anulado")));
        // incoming skips Enviado
        assertEquals(List.of("Recibido", "Anulado", "Ingresado"), next(guia(0, 2, "GUIA_TRASLADO", "Cerrado")));
        // outgoing ends at Enviado; a tax guía can be invoiced first
        assertEquals(List.of("Enviado", "Anulado", "Ingresado"), next(guia(1, 0, "GUIA_TRASLADO", "Cerrado")));
        // A guía that only has an origin offers no Recibido after Enviado, just Anulado.
        assertEquals(List.of("Anulado"), next(guia(1, 0, "GUIA_TRASLADO", "Enviado")));
        // A tax guía with only an origin offers NoFacturado before Cerrado.
        assertEquals(List.of("NoFacturado", "Cerrado", "Anulado"), next(guia(1, 0, "GUIA_TRIBUTARIA", "Ingresado")));
        // no side set: nothing
        assertEquals(List.of(), next(guia(0, 0, "GUIA_TRASLADO", "Ingresado")));
    }
}
