/*
 * Drives the cash register through the real screens against the test backend, and reads the
 * backend's shift and invoice records to check what the app stored. The shift() and invoices()
 * helpers read the backend store, and every store access in these tests holds its monitor. The
 * sell, cashRegister and closeScreen helpers chain UI steps: opening settings, flipping the
 * register switch, scanning, paying and waiting for the close report. Each test follows one of
 * three paths: a full shift (open, two sales, count, close, print), the mismatch and failure rules
 * of the close screen, or screens destroyed or rebuilt before an answer arrives. The third path
 * holds the store lock while a screen is shown and left, so the answer comes only after the screen
 * has gone.
 */
package cl.telsarel.mobile.ui.cashRegister;

import static cl.telsarel.mobile.ui.pos.PaymentJobsTest.click;
import static cl.telsarel.mobile.ui.pos.PaymentJobsTest.menu;
import static cl.telsarel.mobile.ui.pos.PaymentJobsTest.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.CashRegisterActivity;
import cl.telsarel.mobile.models.CashRegister;
import cl.telsarel.mobile.ui.pos.PaymentJobsTest;
import cl.telsarel.mobile.ui.pos.PosFragment;

/** Issue 9: open and close the cash register shift, print the closure report. */
@Config(shadows = PaymentJobsTest.PrintedPages.class)
public class CashRegisterJobsTest extends AppTestCase {

    /**
     * Returns a deep copy of the first stored shift, or null when there is none. The tests call
     * get on the result directly, so they assume a shift already exists.
     */
    JsonObject shift() {
        synchronized (backend.store) {
            return backend.store.list("shifts").size() == 0 ? null : backend.store.list("shifts").get(0).getAsJsonObject().deepCopy();
        }
    }

    /** Scans the barcode and pays it in full with the given method (cash or a card). */
    void sell(MainActivity main, String barcode, String method) {
        // Counts invoices before the scan, so the wait at the end can tell that this sale's
        // invoice was added rather than an earlier one.
        PosFragment pos = (PosFragment) main.getPos();
        int invoices = invoices();
        // Feeds a barcode result straight into the POS fragment as if the scanner screen had
        // returned it.
        pos.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("barcode", barcode));
        // The pay button needs a sale line, so the test waits until the scanned product appears in
        // the cart.
        waitFor("line " + barcode, () -> pos.getSale().getItems().size() > 0);
        click(main, R.id.pos_action_pay);
        pay(main, method);
        // A cash payment finishes inside pay(); every other method needs the payment screen's
        // accept button as well.
        if (!method.equals("Efectivo")) {
            click(main, R.id.payment_accept_btn);
        }
        // Stored is not enough: the app's answer clears the cart later and would wipe the next scan.
        waitFor("sale closed", () -> invoices() > invoices && pos.getSale().getItems().isEmpty());
    }

    /**
     * The number of stored invoices, read under the store's monitor.
     */
    int invoices() {
        synchronized (backend.store) {
            return backend.store.list("invoices").size();
        }
    }

    /** From the POS settings, the cash register switch opens CashRegisterActivity. */
    CashRegisterActivity cashRegister(MainActivity main) {
        // Opens the POS settings menu first, because the register switch lives there.
        menu(main, R.id.action_setting);
        click(main, R.id.pos_cashregister_state);
        return started(CashRegisterActivity.class);
    }

    /** The close screen of the register with its tabs, once the close report has arrived. */
    CashRegisterCloseFragment closeScreen(MainActivity main) {
        // The fragment in the container is the close screen only while a shift is open, so callers
        // must open one before calling this.
        CashRegisterActivity activity = cashRegister(main);
        CashRegisterCloseFragment close = (CashRegisterCloseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor("close report", () -> close.getCloseReport() != null);
        // Idles the main looper so the tabs and child fragments built from the report are laid out
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return close;
    }

    @Test
    public void openAndCloseTheShiftThenPrintTheClosure() {
        // Clears earlier print URLs so that the last entry checked at the end comes from this
        // test's closure.
        PaymentJobsTest.PrintedPages.urls.clear();
        MainActivity main = signIn("admin", "admin123");
        CashRegisterActivity opening = cashRegister(main);
        assertEquals("Abrir caja", opening.getSupportActionBar().getTitle());
        // The open button is enabled only once the opening balance has loaded, so clicking earlier
        // would do nothing.
        waitFor("opening balance", () -> opening.findViewById(R.id.close_cashregister_btn).isEnabled());
        assertEquals("$20.000", ((TextView) opening.findViewById(R.id.cash_register_start_balance)).getText().toString());
        // The same button id opens the shift on the opening screen and closes it on the close
        // screen.
        opening.findViewById(R.id.close_cashregister_btn).performClick();
        waitFor("shift opened", opening::isFinishing);
        assertTrue(shift().get("open").getAsBoolean());
        assertEquals(20000, shift().get("initialBalance").getAsDouble(), 0);
        // Sends a cancelled result back to the main screen; the switch is still checked, so its
        // state follows the register and not this result code.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(((android.widget.CompoundButton) PaymentJobsTest.view(main, R.id.pos_cashregister_state)).isChecked());

        // Leaves the settings menu, so the sales below run on the POS screen.
        main.onBackPressed();
        sell(main, "7801234000049", "Efectivo");
        sell(main, "7801234000056", "Tarjeta de Credito");

        CashRegisterCloseFragment close = closeScreen(main);
        TabLayout tabs = close.getView().findViewById(R.id.tab_layout);
        assertEquals("Efectivo", tabs.getTabAt(0).getText().toString());
        assertEquals("Tarjetas", tabs.getTabAt(1).getText().toString());
        assertEquals("Cheques", tabs.getTabAt(2).getText().toString());
        View cash = close.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("$20.000", ((TextView) cash.findViewById(R.id.cash_register_start_cash)).getText().toString());
        // Only the cash sale counts on this tab; the card sale appears later on the cards tab as
        // $7.990.
        assertEquals("$24.990", ((TextView) cash.findViewById(R.id.cash_register_total_pmnts)).getText().toString());
        // Expected cash is the opening balance plus cash payments: 20000 + 24990 = 44990.
        assertEquals("$44.990", ((TextView) cash.findViewById(R.id.cash_register_expected_total)).getText().toString());
        type(cash, R.id.cash_register_counted_total, "40000");
        type(cash, R.id.cash_register_withdrawal, "10000");
        // The mismatch is expected minus counted, 44990 - 40000 = 4990, and the 10000 withdrawal
        // does not change it.
        assertEquals("$4.990", ((TextView) cash.findViewById(R.id.cash_register_mismatch)).getText().toString());
        ((ViewPager) close.getView().findViewById(R.id.pager)).setCurrentItem(1);
        // Lets the pager build the cards tab before its total is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$7.990", ((TextView) close.getView().findViewById(R.id.credit_amount)).getText().toString());

        // Keeps the activity before the click, because the close finishes it and the test still
        // needs its result.
        Activity closing = close.getActivity();
        cash.findViewById(R.id.close_cashregister_btn).performClick();
        waitFor("shift closed", closing::isFinishing);
        assertFalse(shift().get("open").getAsBoolean());
        // The first balance entry holds the counted cash and the withdrawal typed on the cash tab.
        JsonObject counted = shift().getAsJsonArray("balances").get(0).getAsJsonObject();
        assertEquals(40000, counted.get("actualAmount").getAsDouble(), 0);
        assertEquals(10000, counted.get("withdrawalAmount").getAsDouble(), 0);
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        // Forwards the closing screen's own result to the main screen, which must then uncheck the
        // register switch.
        shadowOf(main).receiveResult(started.intent, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
        assertFalse(((android.widget.CompoundButton) PaymentJobsTest.view(main, R.id.pos_cashregister_state)).isChecked());
        // The closure report is printed for the shift just closed, which is the only shift and has
        // id 1.
        assertEquals(backend.url() + "/CashRegister/PrintClosure.rails?cashRegisterShiftId=1",
                PaymentJobsTest.PrintedPages.urls.get(PaymentJobsTest.PrintedPages.urls.size() - 1));
    }

    @Test
    public void closeShowsTheMismatchBetweenCountedAndExpectedCash() {
        // Seeds an open shift with a 20000 opening balance straight into the store, so the close
        // screen opens without going through the opening screen.
        synchronized (backend.store) {
            JsonObject open = new JsonObject();
            open.addProperty("id", 1);
            open.addProperty("cashRegisterId", 1);
            open.addProperty("open", true);
            open.addProperty("shiftStart", new java.text.SimpleDateFormat(cl.telsarel.stub.Store.DATE).format(new java.util.Date()));
            open.addProperty("initialBalance", 20000);
            backend.store.list("shifts").add(open);
        }
        MainActivity main = signIn("admin", "admin123");
        CashRegisterCloseFragment close = closeScreen(main);
        View cash = close.getChildFragmentManager().getFragments().get(0).getView();
        TextView mismatch = cash.findViewById(R.id.cash_register_mismatch);
        TextView last = cash.findViewById(R.id.cash_register_final_balance);
        int red = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.error_red);
        int green = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.flat_green);

        // With no sales, expected cash equals the 20000 opening balance, so counting 20000 gives
        // $0 shown in green.
        type(cash, R.id.cash_register_counted_total, "20000");
        assertEquals("$0", mismatch.getText().toString());
        assertEquals(green, mismatch.getCurrentTextColor());
        type(cash, R.id.cash_register_counted_total, "25000");
        // 20000 - 25000 = -5000: counting more than expected also shows in red, with a minus sign.
        assertEquals("-$5.000", mismatch.getText().toString());
        assertEquals(red, mismatch.getCurrentTextColor());
        type(cash, R.id.cash_register_counted_total, "18500");
        // 20000 - 18500 = 1500, shown as $1.500 in red; any nonzero mismatch is red.
        assertEquals("$1.500", mismatch.getText().toString());
        assertEquals(red, mismatch.getCurrentTextColor());
        type(cash, R.id.cash_register_withdrawal, "8500");
        // The final balance is counted minus withdrawn: 18500 - 8500 = 10000.
        assertEquals("$10.000", last.getText().toString());

        // An empty withdrawal is refused before anything is sent, so the shift stays open.
        type(cash, R.id.cash_register_withdrawal, "");
        cash.findViewById(R.id.close_cashregister_btn).performClick();
        assertEquals("Debe ingresar el monto a retirar de la caja", PaymentJobsTest.error());
        assertTrue(shift().get("open").getAsBoolean());

        // A close that does not reach the server brings the button back for another try.
        ShadowDialog.getLatestDialog().dismiss();
        type(cash, R.id.cash_register_withdrawal, "8500");
        // Stops the backend so that the close request fails.
        backend.stop();
        cash.findViewById(R.id.close_cashregister_btn).performClick();
        waitFor("failed close", () -> PaymentJobsTest.error() != null);
        assertEquals(View.VISIBLE, cash.findViewById(R.id.close_cashregister_btn).getVisibility());
        assertEquals(View.INVISIBLE, cash.findViewById(R.id.progress_bar).getVisibility());
    }

    /** The register screen from the POS settings on show, with its controller to leave or rebuild it. */
    ActivityController<CashRegisterActivity> registerScreen(MainActivity main) {
        // Assumes the settings menu is already open, because the register switch lives there.
        click(main, R.id.pos_cashregister_state);
        return screen(CashRegisterActivity.class);
    }

    /**
     * Returns whatever fragment the register screen holds; this is the close fragment only while a
     * shift is open.
     */
    static CashRegisterCloseFragment closeFragment(ActivityController<CashRegisterActivity> screen) {
        return (CashRegisterCloseFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void registerScreensLeftOrRebuiltBeforeTheAnswer() {
        // Enables the pending request counter that the waits below use to see that late answers
        // have landed after their screens have gone.
        countRequests();
        MainActivity main = signIn("admin", "admin123");
        menu(main, R.id.action_setting);
        // Takes the app's own register object, whose isOpen flag shows the outcome once no screen
        // is left to report it.
        CashRegister register = app.getContext().getCashRegister();

        // Left before the shift start is answered: the register is open all the same.
        ActivityController<CashRegisterActivity> opening = registerScreen(main);
        waitFor("opening balance", () -> opening.get().findViewById(R.id.close_cashregister_btn).isEnabled());
        opening.get().findViewById(R.id.close_cashregister_btn).performClick();
        // Destroys the screen right after the click, before the open request can be answered.
        opening.pause().stop().destroy();
        waitFor("register open", register::isOpen);
        assertTrue(shift().get("open").getAsBoolean());

        // Left before the close report arrives (the stand-in answers once its store is free).
        synchronized (backend.store) {
            // The lock is held while the close screen is built and destroyed, so the report
            // request is answered only after the screen has gone.
            registerScreen(main).pause().stop().destroy();
        }
        // Nothing is asserted here: the test only needs the late answer to arrive with no screen
        // present and without failing.
        waitFor("close report answered", () -> pending.get() == 0);

        // Rebuilt (a rotation) on the cards tab, next to the checks: the tabs come back with the report.
        ActivityController<CashRegisterActivity> closing = registerScreen(main);
        waitFor("close report", () -> closeFragment(closing).getCloseReport() != null);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) closeFragment(closing).getView().findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        closing.recreate();
        // The rebuilt activity has a new close fragment, which must receive the report again
        // before its views can be read.
        waitFor("report after rebuilding", () -> closeFragment(closing).getCloseReport() != null);
        shadowOf(Looper.getMainLooper()).idle();
        View cash = closeFragment(closing).getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("$20.000", ((TextView) cash.findViewById(R.id.cash_register_start_cash)).getText().toString());

        // Left after the close is sent: the register is closed all the same.
        type(cash, R.id.cash_register_counted_total, "20000");
        type(cash, R.id.cash_register_withdrawal, "0");
        cash.findViewById(R.id.close_cashregister_btn).performClick();
        // Destroys the screen while the close request is still in flight; the register must still
        // end up closed.
        closing.pause().stop().destroy();
        waitFor("register closed", () -> !register.isOpen());
        assertFalse(shift().get("open").getAsBoolean());

        // A register closed elsewhere, left before the server's refusal arrives.
        register.setOpen(true);
        synchronized (backend.store) {
            registerScreen(main).pause().stop().destroy();
        }
        waitFor("refusal answered", () -> pending.get() == 0);
    }
}
