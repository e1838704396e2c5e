/*
 * Drives the sign-in jobs through the real activities against the test backend: the launcher,
 * company RUT entry, company registration, user login, logout and switching company, plus Rut
 * parsing and the error texts shown by BaseCallback. typeRut fills the two RUT fields and presses
 * continue, shown() reads the fragment in the container and alert() reads the message of the
 * latest dialog. Tests change or read backend.store only inside synchronized blocks, because the
 * backend's own threads use it while answering. restart() drops the app's in-memory state, so the
 * getters called after it have to rebuild their values from the stored preferences.
 */
package cl.telsarel.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.Domain;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.models.TelsarelContext;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.TelsarelService;
import cl.telsarel.mobile.ui.login.LoginFragment;
import cl.telsarel.mobile.ui.login.RegisterCompanyFragment;
import cl.telsarel.mobile.ui.login.RegisterFragment;

/** Issue 7: start, company sign-in, company registration, login, switch company, log out. */
public class LoginJobsTest extends AppTestCase {

    /** Launcher → company RUT screen → the RUT typed and sent. */
    private LoginActivity enterRut(String rut, String dv) {
        // The launcher only asks for LoginActivity, and started() waits for that request before
        // creating and resuming the activity.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        LoginActivity login = started(LoginActivity.class);
        return typeRut(login, rut, dv);
    }

    /**
     * Nothing waits here for the backend's answer, so callers follow with waitFor. It can be
     * called again on the same activity to retry with other values.
     */
    private LoginActivity typeRut(LoginActivity login, String rut, String dv) {
        type(login.getWindow().getDecorView(), R.id.txt_rut, rut);
        type(login.getWindow().getDecorView(), R.id.txt_dv, dv);
        login.findViewById(R.id.company_rut_continue_btn).performClick();
        return login;
    }

    /**
     * Returns null while the container holds no fragment.
     */
    private static Fragment shown(LoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The id must name a TextView in the activity's current view tree; otherwise the cast or the
     * call throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the last ErrorDialog shown. */
    private static String alert() {
        // Returns null when no dialog has been shown yet. It assumes the latest dialog's layout
        // contains text_dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString();
    }

    /**
     * Uses the same preferences file that the calculator test reads for its stored settings.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("telsarel", Context.MODE_PRIVATE);
    }

    /** What a new process keeps: only the stored preferences. */
    private void restart() throws Exception {
        // The context, settings, registry and domain are all cleared, so nothing in memory remains
        // from the sign-in and only the preferences can bring these values back.
        app.context = null;
        app.settings = null;
        app.getRegistry().clear();
        // The domain field is private, so it is cleared through reflection. Renaming the field
        // makes getDeclaredField throw NoSuchFieldException and fails the test.
        Field domain = TelsarelApp.class.getDeclaredField("domain");
        domain.setAccessible(true);
        domain.set(app, null);
    }

    @Test
    public void startOpensCompanySignInThenThePosOnceSignedIn() throws Exception {
        // get() keeps the launcher instance so its version text can be read.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals("ver. 24.0", text(splash, R.id.version_txt));
        // With no company stored yet, the login activity opens on the company RUT fragment.
        assertTrue(shown(started(LoginActivity.class)) instanceof RegisterCompanyFragment);

        // After a sign-in and a simulated restart, the launcher goes straight to the POS. This
        // holds only if the domain and context were written to the preferences.
        signIn("vendedor", "1234");
        restart();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        MainActivity main = started(MainActivity.class);
        assertEquals("Punto de venta", main.getSupportActionBar().getTitle().toString());
        // The registry list is reloaded as well. The seeded backend holds 2 facilities.
        assertEquals(2, ((List<?>) app.getRegistry().get("facilities")).size());
        // The lookup is given the name in capitals and still finds the user "vendedor".
        assertEquals("vendedor", app.findUserByUsername("VENDEDOR").getUsername());
    }

    @Test
    public void companySignInRefusesABadRutAndShowsTheCompany() {
        // The dots in the number and the empty check digit are each rejected on their own field,
        // before any request is sent.
        LoginActivity login = enterRut("76.543.210", "");
        assertEquals("El RUT debe contener sólo números", ((EditText) login.findViewById(R.id.txt_rut)).getError().toString());
        assertEquals("Ingrese el dígito verificador", ((EditText) login.findViewById(R.id.txt_dv)).getError().toString());
        // A well-formed number with the wrong check digit gets a dialog and the activity stays on
        // the company RUT fragment.
        typeRut(login, "76543210", "4");
        assertEquals("Rut invalido", alert());
        assertTrue(shown(login) instanceof RegisterCompanyFragment);

        // The valid RUT makes the activity ask the backend for the company. The answer arrives
        // through Volley, so the test waits until the login fragment and its title view exist.
        typeRut(login, "76543210", "3");
        waitFor("login form", () -> shown(login) instanceof LoginFragment && login.findViewById(R.id.login_title) != null);
        assertEquals("Comercial Andes SpA", text(login, R.id.login_title));
        // The first facility is selected in advance.
        assertEquals("Tienda Centro", ((Spinner) login.findViewById(R.id.login_facilities_spinner)).getSelectedItem().toString());
        assertEquals(76543210, app.getDomain().getRut().getRut());
    }

    @Test
    public void registerACompanyAndReachThePos() {
        // The activity is built directly, without the launcher. The controller is kept so the
        // activity can be recreated.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity first = typeRut(screen.get(), "12345678", "5");
        // This RUT is well formed but has no company in the backend, so the registration form
        // opens instead of the login form.
        waitFor("registration form", () -> shown(first) instanceof RegisterFragment);
        // A rotation rebuilds the registration form; LoginActivity then opens on the company RUT.
        screen.recreate();
        // After recreate(), screen.get() returns the new instance, so the RUT has to be sent
        // again.
        LoginActivity login = typeRut(screen.get(), "12345678", "5");
        waitFor("registration form", () -> shown(login) instanceof RegisterFragment && login.findViewById(R.id.login_register_btn) != null);
        // The form shows the RUT without dots, joined with a dash.
        assertEquals("12345678-5", text(login, R.id.party_rut));
        View form = login.getWindow().getDecorView();
        type(form, R.id.party_email, "duena@tienda.example");
        type(form, R.id.party_pass, "clave1");
        type(form, R.id.party_phone, "+56 9 1111 2222");
        // Registering creates the company and then logs its owner in, so the next screen is the
        // POS.
        login.findViewById(R.id.login_register_btn).performClick();

        MainActivity main = started(MainActivity.class);
        assertEquals("Punto de venta", main.getSupportActionBar().getTitle().toString());
        assertEquals("duena@tienda.example", app.getCurrentUser().getUsername());
        assertEquals("Casa Matriz", app.getContext().getFacility().getName());
        assertEquals("duena@tienda.example", app.getUsers().get(0).getUsername());
        // Index 1 is the company added after the first one stored, and its id must match the
        // domain the app kept.
        synchronized (backend.store) {
            JsonObject domain = backend.store.list("domains").get(1).getAsJsonObject();
            assertEquals(12345678, domain.getAsJsonObject("rut").get("rut").getAsInt());
            assertEquals(domain.get("id").getAsInt(), app.getDomain().getId());
        }
    }

    @Test
    public void loginShowsTheServerErrorThenOpensThePos() {
        // The first facility loses its cash registers before the login form loads them. The lock
        // is needed because the backend threads read the same store.
        synchronized (backend.store) {
            backend.store.list("facilities").get(0).getAsJsonObject().add("cashRegisters", new JsonArray());
        }
        LoginActivity login = enterRut("76543210", "3");
        waitFor("login form", () -> login.findViewById(R.id.login_submit) != null);
        Spinner facilities = login.findViewById(R.id.login_facilities_spinner);
        Spinner cashRegisters = login.findViewById(R.id.login_cash_registers_spinner);
        View form = login.getWindow().getDecorView();
        type(form, R.id.login_user, "admin");
        // Tienda Centro, shown first, has no cash register now.
        login.findViewById(R.id.login_submit).performClick();
        // With no cash register to select, the dialog is read right after the click, so this
        // refusal is made on the device without waiting for the backend. The submit button stays
        // usable.
        assertEquals("Debe seleccionar una caja", alert());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_submit).getVisibility());

        // Picking the second facility loads its cash registers asynchronously, so the test waits
        // until "Caja 2" is selected.
        facilities.setSelection(1);
        waitFor("Caja 2", () -> cashRegisters.getSelectedItem() != null && cashRegisters.getSelectedItem().toString().equals("Caja 2"));
        type(form, R.id.login_password, "admin");
        login.findViewById(R.id.login_submit).performClick();
        // The test takes the submit button showing again as the sign that the refused login's
        // answer has been handled, and reads the dialog only after that.
        waitFor("error", () -> login.findViewById(R.id.login_submit).getVisibility() == View.VISIBLE);
        assertEquals("Usuario o contraseña incorrectos", alert());

        type(form, R.id.login_password, "admin123");
        login.findViewById(R.id.login_submit).performClick();
        started(MainActivity.class);
        String token = app.getContext().getAuthToken();
        // The stored context holds the new session token, so the session outlives a restart.
        assertTrue(prefs().getString("context", "").contains(token));
        synchronized (backend.store) {
            // The backend session records the chosen cash register, id 2.
            assertEquals(2, backend.store.sessions.get(token).get("cashRegisterId").getAsInt());
        }
        assertEquals("Tienda Mall", app.getContext().getFacility().getName());
    }

    @Test
    public void logOutThenSwitchCompany() {
        // Logging out goes through the drawer menu item, like a user would.
        MainActivity main = signIn("admin", "admin123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        LoginActivity login = started(LoginActivity.class);
        // A logout keeps the company, so the login form reopens with its title, while the context
        // is removed both in memory and in the preferences.
        assertTrue(shown(login) instanceof LoginFragment);
        assertEquals("Comercial Andes SpA", text(login, R.id.login_title));
        assertNull(app.getContext());
        assertFalse(prefs().contains("context"));

        // Switching company clears the stored domain too and returns to the company RUT fragment.
        login.findViewById(R.id.switch_company).performClick();
        waitFor("company RUT screen", () -> shown(login) instanceof RegisterCompanyFragment);
        assertNull(app.getDomain());
        assertFalse(prefs().contains("domain"));
    }

    @Test
    public void rutCheckDigitAndParsing() {
        // These assertions fix the accepted forms. Dots and the dash are optional, "K" is accepted
        // only in capitals, and "6000-3" is refused.
        assertTrue(Rut.isValid("76.543.210-3"));
        assertTrue(Rut.isValid("123456785"));
        assertFalse(Rut.isValid("76543210-4"));
        assertTrue(Rut.isValid("10000013-K"));
        assertFalse(Rut.isValid("10000013-k"));
        assertFalse(Rut.isValid("6000-3"));
        // The constructor ignores surrounding spaces and dots. toString() writes the number
        // without dots, with a dash.
        Rut rut = new Rut(" 12.345.678-5 ");
        assertEquals(12345678, rut.getRut());
        assertEquals('5', rut.getDv());
        assertEquals("12345678-5", rut.toString());
    }

    @Test
    public void contextDomainAndSettingsSurviveARestart() throws Exception {
        signIn("admin", "admin123");
        TelsarelContext before = app.getContext();
        // These changes must reach the preferences without any further call, because restart()
        // clears the memory right after.
        app.getSaleSettings().setReceiptType(new IdName(2, "Impresora Bluetooth 58 mm"));
        app.getSaleSettings().setDocumentType(DocumentType.Factura);
        restart();

        TelsarelContext after = app.getContext();
        assertEquals(before.getAuthToken(), after.getAuthToken());
        assertEquals("admin", after.getUser().getUsername());
        assertEquals("Caja 1", after.getCashRegister().getName());
        assertEquals(1, after.getFacility().getId());
        Domain domain = app.getDomain();
        // The stored domain keeps the host name of the backend it was signed in with.
        assertEquals(backend.hostName(), domain.getAdminHostName());
        assertEquals('3', domain.getRut().getDv());
        assertEquals("FACTURA", app.getSaleSettings().getDocumentType().getIdName());
        assertEquals(2, app.getSaleSettings().getReceiptType().getId());
        // The sale user read back after the restart is the signed-in admin.
        assertEquals("admin", app.getSaleSettings().getSaleUser().getUsername());
    }

    @Test
    public void baseCallbackShowsTheServersErrorText() {
        // The activity only serves as the host for the dialogs the callback shows.
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The backend refuses an email without "@", and the callback shows the server's own
        // message.
        TelsarelService.CreateDomainRq rq = new TelsarelService.CreateDomainRq();
        rq.setRut("12.345.678-5");
        rq.setEmail("sin-arroba");
        app.getTelsarelService().createDomain(rq, new BaseCallback<Domain>(screen) {
            @Override
            public void onSuccess(Domain domain) {
            }
        });
        waitFor("error dialog", () -> alert() != null);
        assertEquals("Email no válido", alert());

        BaseCallback<Domain> callback = new BaseCallback<Domain>(screen) {
            @Override
            public void onSuccess(Domain domain) {
            }
        };
        // The callback is called directly on the main thread, so each dialog can be read at once.
        // The body of a ServerError is shown as text, a TimeoutError as "Timeout", and a null
        // error as a fixed text.
        callback.onFailure("x", new ServerError(new NetworkResponse("Bad Gateway".getBytes(StandardCharsets.US_ASCII))));
        assertEquals("Bad Gateway", alert());
        callback.onFailure("x", new TimeoutError());
        assertEquals("Timeout", alert());
        callback.onFailure(null, null);
        assertEquals("ERROR INESPERAD", alert());
    }
}
