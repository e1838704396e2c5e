/*
 * Drives the calculator screen from the drawer: keypad formulas and their live results, long-press
 * copying, quick sales of the result, a failed quick sale and the setting that asks for the
 * payment method. A quick sale either goes straight to a saved invoice and a Bluetooth receipt, or
 * passes through the payment screens first, depending on that setting. Screen helpers and the
 * PrintedPages shadow come from PaymentJobsTest. That shadow collects the PDF URLs sent to
 * printing in a static list shared across tests. saved() polls the backend's invoice list and
 * gives a deep copy, so later backend writes cannot change what a test checks.
 */
package cl.telsarel.mobile.ui.calculator;

import static cl.telsarel.mobile.ui.pos.PaymentJobsTest.click;
import static cl.telsarel.mobile.ui.pos.PaymentJobsTest.menu;
import static cl.telsarel.mobile.ui.pos.PaymentJobsTest.pay;
import static cl.telsarel.mobile.ui.pos.PaymentJobsTest.shown;
import static cl.telsarel.mobile.ui.pos.PaymentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.ui.pos.PaymentFragment;
import cl.telsarel.mobile.ui.pos.PaymentJobsTest;
import cl.telsarel.mobile.utilities.ReceiptFactory;

/** Issue 11: the calculator, its quick sale and its settings. */
@Config(shadows = PaymentJobsTest.PrintedPages.class)
public class CalculatorJobsTest extends AppTestCase {

    /** Signs in and opens the calculator from the drawer. */
    MainActivity calculator() {
        // Sign-in leaves the app on the POS, and the drawer item then replaces it with the
        // calculator fragment.
        MainActivity main = signIn("admin", "admin123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_calculator, 0);
        assertTrue(shown(main) instanceof CalculatorFragment);
        return main;
    }

    /**
     * Clicks run one after another on the main thread, so each key is handled before the next one
     * is pressed.
     */
    static void press(MainActivity main, int... keys) {
        for (int key : keys) {
            click(main, key);
        }
    }

    /**
     * The count must be the exact size of the invoice list, and the last invoice is returned. The
     * copy is taken under the store's lock.
     */
    JsonObject saved(int count) {
        waitFor("sale " + count, () -> {
            synchronized (backend.store) {
                return backend.store.list("invoices").size() == count;
            }
        });
        synchronized (backend.store) {
            return backend.store.list("invoices").get(count - 1).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void keypadArithmetic() {
        MainActivity main = calculator();
        // The delete key removes the 8 and the negative key turns 9 into -9. The parenthesis key
        // opens and then closes a group, and other_operations brings out the power key. "%" works
        // as a percentage: 3 % 50 = 1.5, 1.5 ^ 2 = 2.25, and -9 + 2.25 = -6.75.
        press(main, R.id.btn_9, R.id.btn_8, R.id.img_del, R.id.btn_negative, R.id.btn_plus, R.id.btn_parenthesis,
                R.id.btn_3, R.id.btn_percent, R.id.btn_5, R.id.btn_0, R.id.btn_parenthesis, R.id.img_other_operations,
                R.id.btn_power, R.id.btn_2);
        assertEquals("-9 + (3 % 50) ^ 2", text(main, R.id.formula));
        // The result is computed as keys are pressed, before equals.
        assertEquals("-6.75", text(main, R.id.result));
        // A long press copies the formula or the result.
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        PaymentJobsTest.view(main, R.id.formula).performLongClick();
        assertEquals("-9 + (3 % 50) ^ 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        PaymentJobsTest.view(main, R.id.result).performLongClick();
        assertEquals("-6.75", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Equals appends " =" to the formula.
        press(main, R.id.btn_equals);
        assertEquals("-9 + (3 % 50) ^ 2 =", text(main, R.id.formula));
        press(main, R.id.btn_reset);
        assertEquals("0", text(main, R.id.result));
        // Worked with precedence: √81 = 9, 9 ÷ 4.5 = 2, 1 × 7 = 7, and 2 - 7 = -5.
        press(main, R.id.btn_root, R.id.btn_8, R.id.btn_1, R.id.btn_divide, R.id.btn_4, R.id.btn_decimal, R.id.btn_5,
                R.id.btn_minus, R.id.btn_1, R.id.btn_multiply, R.id.btn_7, R.id.btn_equals);
        assertEquals("√81 ÷ 4.5 - 1 × 7 =", text(main, R.id.formula));
        assertEquals("-5", text(main, R.id.result));
    }

    @Test
    public void quickSaleOfTheResultStraightAway() throws IOException {
        // The printer is paired before sign-in. The third receipt type from ReceiptFactory is the
        // one this test expects to send the receipt to that printer.
        Capture printed = printer(true);
        MainActivity main = calculator();
        app.getSaleSettings().setReceiptType(ReceiptFactory.getReceiptTypes().get(2));
        press(main, R.id.btn_1, R.id.btn_5, R.id.btn_0, R.id.btn_0, R.id.btn_0);
        // The result is shown with grouping commas.
        assertEquals("15,000", text(main, R.id.result));
        press(main, R.id.btn_print);

        JsonObject sale = saved(1);
        assertEquals("BOLETA", sale.get("type").getAsString());
        assertEquals(15000, sale.get("total").getAsDouble(), 0);
        assertEquals(0, sale.get("totalExento").getAsDouble(), 0);
        JsonObject line = sale.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Boleta rápida", line.get("name").getAsString());
        assertTrue(line.get("taxable").getAsBoolean());
        // The receipt is written to the printer asynchronously, so the test waits for a complete
        // one.
        waitFor("receipt", () -> printed.receipt() != null);
        assertTrue(printed.receipt().contains("Boleta rapida"));
        // After the sale is sent, the calculator result returns to "0".
        waitFor("calculator cleared", () -> text(main, R.id.result).equals("0"));
    }

    @Test
    public void quickSaleExemptThroughThePaymentScreens() {
        // The URL list is static, so it is emptied before this test reads its first entry.
        PaymentJobsTest.PrintedPages.urls.clear();
        MainActivity main = calculator();
        menu(main, R.id.action_setting);
        // The switch turns on asking for the payment method, and back returns to the calculator.
        // Selection 1 of the tax spinner makes the sale exempt, as the assertions below show.
        click(main, R.id.calc_ask_paymethod);
        main.onBackPressed();
        ((Spinner) PaymentJobsTest.view(main, R.id.spinnerWithTax)).setSelection(1);
        // With the setting on, print opens the payment method list instead of saving at once.
        press(main, R.id.btn_8, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_print);
        pay(main, "Tarjeta de Debito");
        assertTrue(shown(main) instanceof PaymentFragment);
        PaymentJobsTest.view(main, R.id.payment_accept_btn).performClick();

        JsonObject sale = saved(1);
        assertEquals(8000, sale.get("totalExento").getAsDouble(), 0);
        assertFalse(sale.getAsJsonArray("items").get(0).getAsJsonObject().get("taxable").getAsBoolean());
        JsonObject payment = sale.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("Tarjeta de Debito", payment.get("paymentMethodType").getAsString());
        assertEquals(8000, payment.get("amount").getAsDouble(), 0);
        waitFor("pdf", () -> !PaymentJobsTest.PrintedPages.urls.isEmpty());
        // The PDF URL points at invoice id 1, the first invoice saved.
        assertEquals(backend.url() + "/InventoryJSON/PrintDocument.rails?pageType=1&id=1", PaymentJobsTest.PrintedPages.urls.get(0));
        assertTrue(shown(main) instanceof CalculatorFragment);
        assertEquals("0", text(main, R.id.result));
        // The next sale, made straight away, carries no payment of the one before.
        menu(main, R.id.action_setting);
        // The switch is turned off again, so this sale is saved straight from the calculator.
        click(main, R.id.calc_ask_paymethod);
        main.onBackPressed();
        press(main, R.id.btn_9, R.id.btn_9, R.id.btn_0, R.id.btn_print);
        // The second invoice has no payments.
        assertEquals(0, saved(2).getAsJsonArray("payments").size());
    }

    @Test
    public void failedQuickSaleBringsThePrintButtonBack() {
        MainActivity main = calculator();
        press(main, R.id.btn_5, R.id.btn_0, R.id.btn_0, R.id.btn_0);
        // With the backend stopped, the sale request fails. The print button comes back, the
        // progress bar hides and the result stays for another try.
        backend.stop();
        press(main, R.id.btn_print);
        waitFor("failure shown", () -> PaymentJobsTest.error() != null);
        assertEquals(View.VISIBLE, PaymentJobsTest.view(main, R.id.btn_print).getVisibility());
        assertEquals(View.GONE, PaymentJobsTest.view(main, R.id.progress_bar).getVisibility());
        assertEquals("5,000", text(main, R.id.result));
    }

    @Test
    public void settingsKeepAskingForThePaymentMethod() {
        MainActivity main = calculator();
        menu(main, R.id.action_setting);
        assertTrue(shown(main) instanceof CalculatorSettingsFragment);
        // The switch is off by default.
        assertFalse(((SwitchCompat) PaymentJobsTest.view(main, R.id.calc_ask_paymethod)).isChecked());
        click(main, R.id.calc_ask_paymethod);
        main.onBackPressed();
        // Leaving the settings screen stores the choice in the "settings" preference as JSON.
        assertTrue(app.getSharedPreferences("telsarel", Context.MODE_PRIVATE).getString("settings", "").contains("\"askForPayment\":true"));
        menu(main, R.id.action_setting);
        assertTrue(((SwitchCompat) PaymentJobsTest.view(main, R.id.calc_ask_paymethod)).isChecked());
        main.onBackPressed();
        press(main, R.id.btn_5, R.id.btn_print);
        // With the setting kept, print opens the payment methods fragment.
        assertTrue(shown(main) instanceof cl.telsarel.mobile.ui.pos.PaymentMethodsFragment);
    }
}
