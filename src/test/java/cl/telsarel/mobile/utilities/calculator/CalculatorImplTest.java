/*
 * Drives the calculator engine key by key through a helper and checks the text it hands to a fake
 * display, which keeps only the last value and formula. Each case starts with a reset, so no state
 * carries over between cases.
 */
package cl.telsarel.mobile.utilities.calculator;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;

import cl.telsarel.mobile.R;

/** Issue 11: the rules of the calculator engine behind the keypad. */
public class CalculatorImplTest {
    private String formula;
    private String result;
    /**
     * The fake display records only the text callbacks and drops setValueDouble, so every
     * assertion reads the formatted strings.
     */
    private final CalculatorImpl calc = new CalculatorImpl(new Calculator() {
        @Override
        public void setValue(String value, Context context) {
            result = value;
        }

        @Override
        public void setValueDouble(double value) {
        }

        @Override
        public void setFormula(String value, Context context) {
            formula = value;
        }
    }, null);

    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    /** Presses keys: digits, ".", + - * / % ^, r (root), n (sign), ( and ) (parenthesis key), = ; C resets first. */
    private String keys(String keys) {
        calc.handleReset();
        for (char k : keys.toCharArray()) {
            int op = "+-*/%^rn".indexOf(k);
            if (Character.isDigit(k)) calc.numpadClicked(DIGITS[k - '0']);
            else if (k == '.') calc.numpadClicked(R.id.btn_decimal);
            else if (op >= 0) calc.handleOperation(new String[]{"plus", "minus", "multiply", "divide", "percent", "power", "root", "negative"}[op]);
            else if (k == '(' || k == ')') calc.handleParenthesis();
            else if (k == '=') calc.handleEquals();
        }
        return result;
    }

    @Test
    public void precedenceAndParentheses() {
        assertEquals("14", keys("2+3*4="));
        assertEquals("2 + 3 × 4 =", formula);
        assertEquals("20", keys("(2+3)*4="));
        assertEquals("(2 + 3) × 4 =", formula);
        assertEquals("7", keys("10-6/2="));
        // Power groups from the right: 3^2 = 9, then 2^9 = 512, rather than (2^3)^2 = 64.
        assertEquals("512", keys("2^3^2="));
        // The sign key applies after the power, so the result is -(2^2) = -4.
        assertEquals("-4", keys("n2^2="));
        assertEquals("7", keys("1+r36="));
        // There is no "=" and the parenthesis is still open, yet the shown value is already 2 × (3
        // + 12) = 30. A number before a parenthesis therefore multiplies it.
        assertEquals("30", keys("2(3+12"));
    }

    @Test
    public void percentTakesTheShareOfTheNextValue() {
        assertEquals("10", keys("20%50="));
        // Percent takes 10% of the following 50, which is 5, and adds it to 200.
        assertEquals("205", keys("200+10%50="));
        assertEquals("0", keys("20%0="));
    }

    @Test
    public void divisionByZeroGivesZero() {
        assertEquals("0", keys("5/0="));
        // The 0 from 5/0 still takes part in the rest of the sum: 0 + 3 = 3.
        assertEquals("3", keys("5/0+3="));
    }

    @Test
    public void resultTextIsWhatGetTotalParses() {
        assertEquals("1,234,567.5", keys("1234567.5="));
        // Stripping the grouping commas must give back the exact number.
        assertEquals(1234567.5, Double.valueOf(result.replace(",", "")), 0);
        assertEquals("0.3333333333", keys("1/3="));
        assertEquals("-1,500", keys("0-1500="));
        assertEquals(-1500, Double.valueOf(result.replace(",", "")), 0);
    }
}
