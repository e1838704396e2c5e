/*
 * Tests three POS rules: line and sale totals under percent, amount and unrecognised discount
 * kinds; merging of rule-created lines from a sale analysis into the cart by uid and position; and
 * the client form's RUT formatting, giro toggle and server rejection. The totals test uses plain
 * model objects only, while the other two sign in and drive the running activity and backend
 * store. Helpers build bare lines and parse ProductItem and AnalyzeSaleRs from compact JSON.
 */
package cl.telsarel.mobile.ui.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.AddPartyActivity;
import cl.telsarel.mobile.models.Discount;
import cl.telsarel.mobile.models.ProductItem;
import cl.telsarel.mobile.models.Sale;
import cl.telsarel.mobile.models.SaleItem;
import cl.telsarel.mobile.services.dtos.pos.AnalyzeSaleRs;

/** Issue 8: the rules the POS jobs rest on (totals with discounts, merge of analyzed lines, the client form). */
public class PosRulesTest extends AppTestCase {

    @Test
    public void lineAndSaleTotalsWithDiscounts() {
        // 1000 × 3 = 3000; 10% takes 300 to give 2700, a '$' 500 discount takes a flat 500 to give
        // 2500, and the unknown kind 'x' applies nothing, leaving 3000.
        SaleItem line = line(1000, 3);
        line.setDiscount(new Discount(10, '%'));
        assertEquals(2700, line.getSubtotal(), 0);
        line.setDiscount(new Discount(500, '$'));
        assertEquals(2500, line.getSubtotal(), 0);
        line.setDiscount(new Discount(500, 'x'));
        assertEquals(3000, line.getSubtotal(), 0);

        Sale sale = new Sale();
        SaleItem packs = line(5000, 2);
        packs.setDiscount(new Discount(10, '%'));
        // The comment line adds nothing to the total, and the discount line subtracts its 1900.
        sale.getItems().addAll(Arrays.asList(line(10000, 1), packs, SaleItem.createComment("nota"), SaleItem.createDiscount(1900)));
        // Trace: 10000 + (2 × 5000 less 10% = 9000) − 1900 = 17100.
        assertEquals(17100, sale.getTotalBeforeDiscount(), 0);
        sale.setDiscount(new Discount(10, '%'));
        // The sale discount applies to the total before discount: 10% of 17100 is 1710, so the
        // total is 15390; a flat 2000 instead gives 15100.
        assertEquals(1710, sale.getTotalDiscount(), 0);
        assertEquals(15390, sale.getTotal(), 0);
        sale.setDiscount(new Discount(2000, '$'));
        assertEquals(15100, sale.getTotal(), 0);
    }

    @Test
    public void analyzedRuleLinesAreMergedIntoTheCart() {
        MainActivity main = signIn("vendedor", "1234");
        PosFragment pos = (PosFragment) main.getPos();
        countRequests();
        pos.addProductItem(item("{productItemId:201,productId:2,price:24990,fullName:'Jeans'}"));
        pos.addProductItem(item("{productItemId:301,productId:3,price:7990,fullName:'Gorro'}"));
        // Waits until no counted request is pending, so the results fed below are not overwritten
        // by replies to the two adds.
        waitFor("analysis", () -> pending.get() == 0);
        // A rule line goes to its 1-based position; one past the end goes last.
        pos.onAnalyzeResult(analysis("{items:[{uid:'a',type:'DISCOUNT',comment:'Promo A',price:-1000,quantity:1,position:1,isCreatedByRule:true},"
                + "{uid:'b',type:'DISCOUNT',comment:'Promo B',price:-500,quantity:1,position:9,isCreatedByRule:true}]}"));
        // Promo A at position 1 goes first, and Promo B at 9 lies past the end, so it goes last.
        assertEquals(Arrays.asList("Promo A", "Jeans", "Gorro", "Promo B"), PosJobsTest.lines(main));
        // 24990 + 7990 − 1000 − 500 = 31480, shown with dot thousands separators.
        assertEquals("$31.480", PosJobsTest.text(main, R.id.pos_header_total));
        // A line already merged is not added again; one the server no longer returns is dropped.
        pos.onAnalyzeResult(analysis("{items:[{uid:'a',type:'DISCOUNT',comment:'Promo A',price:-1000,quantity:1,position:1,isCreatedByRule:true}]}"));
        assertEquals(Arrays.asList("Promo A", "Jeans", "Gorro"), PosJobsTest.lines(main));
        pos.onAnalyzeResult(analysis("{items:[]}"));
        assertEquals(Arrays.asList("Jeans", "Gorro"), PosJobsTest.lines(main));
        // With both rule lines gone, the total returns to 24990 + 7990 = 32980.
        assertEquals("$32.980", PosJobsTest.text(main, R.id.pos_header_total));
    }

    @Test
    public void clientFormChecks() {
        signIn("vendedor", "1234");
        AddPartyActivity form = Robolectric.buildActivity(AddPartyActivity.class).setup().get();
        View root = form.findViewById(android.R.id.content);
        // The RUT is formatted as it is typed, check digit K in capitals.
        type(root, R.id.party_rut, "12.34567-8k");
        assertEquals("12.345.678-K", text(form, R.id.party_rut));
        // A company shows the giro; a person hides it.
        assertEquals(View.GONE, form.findViewById(R.id.party_giro).getVisibility());
        form.findViewById(R.id.party_company).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.party_giro).getVisibility());
        form.findViewById(R.id.party_person).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.party_giro).getVisibility());
        // A RUT the server rejects: its message is shown and the form stays open.
        type(root, R.id.party_name, "Ana Rojas");
        form.findViewById(R.id.party_add_btn).performClick();
        waitFor("error shown", () -> ShadowDialog.getLatestDialog() != null);
        // Idling the main looper lets the dialog finish laying out before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RUT no válido: 12.345.678-K", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString());
        assertFalse(form.isFinishing());
        synchronized (backend.store) {
            // The count stays at 2, so the rejected client was not stored.
            assertEquals(2, backend.store.list("clients").size());
        }
    }

    /**
     * Builds a bare OTHER line with no discount, for pure total arithmetic.
     */
    private static SaleItem line(double price, double quantity) {
        SaleItem line = new SaleItem();
        line.setType(SaleItem.OTHER);
        line.setPrice(price);
        line.setQuantity(quantity);
        return line;
    }

    /**
     * Gson reads the single-quoted strings and unquoted keys of these test literals.
     */
    private static ProductItem item(String json) {
        return new Gson().fromJson(json, ProductItem.class);
    }

    private static AnalyzeSaleRs analysis(String json) {
        return new Gson().fromJson(json, AnalyzeSaleRs.class);
    }

    private static String text(AddPartyActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }
}
