package cl.telsarel.mobile.utilities.calculator;

import android.content.Context;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.utilities.calculator.operations.OperationFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keypad calculator engine. The expression is a list of tokens: numbers as typed, the
 * OperationFactory ids of the binary operations (plus, minus, multiply, divide, percent, power),
 * the prefixes root and negative, and parentheses. After every key the formula shows the
 * expression and the result shows its value, every step computed by OperationFactory.
 * Precedence: plus/minus, then multiply/divide/percent ("20 % 50" is 20% of 50), then the
 * prefixes, then power (right to left). Operators or "(" still waiting for an operand at the end
 * are left out of the value, and open parentheses count as closed.
 * The result uses "," grouping and "." decimals, e.g. "12,345.5", which
 * CalculatorFragment.getTotal reads back.
 * A new instance starts empty and leaves the views alone until the first key.
 */
public class CalculatorImpl {
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    private static final List<String> BINARY = Arrays.asList("plus", "minus", "multiply", "divide", "percent", "power");
    private static final Map<String, String> SYMBOLS = new HashMap<>();
    private static final String RESULT_PATTERN = "#,##0.##########";
    private static final String PLAIN_PATTERN = "0.##########";

    static {
        SYMBOLS.put("plus", " + ");
        SYMBOLS.put("minus", " - ");
        SYMBOLS.put("multiply", " × ");
        SYMBOLS.put("divide", " ÷ ");
        SYMBOLS.put("percent", " % ");
        SYMBOLS.put("power", " ^ ");
        SYMBOLS.put("root", "√");
        SYMBOLS.put("negative", "-");
    }

    private final Calculator view;
    private final Context context;
    private final List<String> tokens = new ArrayList<>();
    private String lastKey = "";
    // Parser state of evaluate.
    private List<String> expr;
    private int pos;

    public CalculatorImpl(Calculator view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * viewId is R.id.btn_0 to btn_9 or R.id.btn_decimal; other ids are ignored.
     */
    public void numpadClicked(int viewId) {
        String key = viewId == R.id.btn_decimal ? "." : null;
        for (int i = 0; i < DIGITS.length; i++) {
            if (DIGITS[i] == viewId) key = String.valueOf(i);
        }
        if (key == null) return;
        // A digit right after "=" starts a new expression instead of extending the result.
        if ("equals".equals(lastKey)) tokens.clear();
        String last = last(tokens);
        if (isNumber(last)) {
            if (key.equals(".") && last.contains(".")) return;
            tokens.set(tokens.size() - 1, last.equals("0") && !key.equals(".") ? key : last + key);
        } else {
            if (")".equals(last)) tokens.add("multiply");
            tokens.add(key.equals(".") ? "0." : key);
        }
        lastKey = "digit";
        refresh();
    }

    /**
     * A binary operation follows the last operand (a second one in a row replaces the first).
     * root and negative go in front of the last operand, or of the next one when there is none
     * yet; negative twice cancels out.
     */
    public void handleOperation(String operation) {
        if (BINARY.contains(operation)) {
            String last = last(tokens);
            if (BINARY.contains(last)) {
                tokens.set(tokens.size() - 1, operation);
            } else if (tokens.isEmpty()) {
                tokens.add("0");
                tokens.add(operation);
            } else if (isNumber(last) || ")".equals(last)) {
                tokens.add(operation);
            } else {
                // Right after "(" or a prefix there is nothing to operate on.
                return;
            }
        } else {
            int start = operandStart();
            if (start < 0) {
                if ("negative".equals(operation) && "negative".equals(last(tokens))) tokens.remove(tokens.size() - 1);
                else tokens.add(operation);
            } else if ("negative".equals(operation) && "negative".equals(tokens.get(start))) {
                tokens.remove(start);
            } else {
                tokens.add(start, operation);
            }
        }
        lastKey = "operation";
        refresh();
    }

    /**
     * Closes a parenthesis after an operand while one is open; otherwise opens one (multiplying
     * when it follows an operand).
     */
    public void handleParenthesis() {
        String last = last(tokens);
        boolean afterOperand = isNumber(last) || ")".equals(last);
        if (afterOperand && Collections.frequency(tokens, "(") > Collections.frequency(tokens, ")")) {
            tokens.add(")");
        } else {
            if (afterOperand) tokens.add("multiply");
            tokens.add("(");
        }
        lastKey = "parenthesis";
        refresh();
    }

    /**
     * Deletes the last character typed.
     */
    public void handleClear() {
        if (tokens.isEmpty()) return;
        int i = tokens.size() - 1;
        String last = tokens.get(i);
        if (isNumber(last) && last.length() > 1) tokens.set(i, last.substring(0, last.length() - 1));
        else tokens.remove(i);
        lastKey = "clear";
        refresh();
    }

    public void handleReset() {
        tokens.clear();
        lastKey = "";
        refresh();
    }

    /**
     * Shows "expression =" as the formula and keeps the value as the start of the next
     * expression.
     */
    public void handleEquals() {
        if (tokens.isEmpty()) return;
        double value = evaluate();
        String formula = text() + " =";
        setNumber(value);
        lastKey = "equals";
        view.setFormula(formula, context);
        view.setValue(format(RESULT_PATTERN, value), context);
    }

    /**
     * Replaces the expression with a number given as text, e.g. "1500.0".
     */
    public void setValue(String value) {
        setNumber(Double.parseDouble(value));
        refresh();
    }

    public void setLastKey(String lastKey) {
        this.lastKey = lastKey;
    }

    private void setNumber(double value) {
        tokens.clear();
        if (value < 0) tokens.add("negative");
        tokens.add(format(PLAIN_PATTERN, Math.abs(value)));
    }

    private void refresh() {
        view.setFormula(text(), context);
        view.setValue(format(RESULT_PATTERN, evaluate()), context);
    }

    /**
     * Index of the first token of the last operand, its prefixes included, or -1 when the
     * expression does not end with an operand.
     */
    private int operandStart() {
        int i = tokens.size() - 1;
        if (!isNumber(last(tokens)) && !")".equals(last(tokens))) return -1;
        for (int depth = 0; ; i--) {
            if (")".equals(tokens.get(i))) depth++;
            else if ("(".equals(tokens.get(i))) depth--;
            if (depth == 0) break;
        }
        while (i > 0 && isPrefix(tokens.get(i - 1))) i--;
        return i;
    }

    private String text() {
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            String symbol = SYMBOLS.get(token);
            sb.append(symbol != null ? symbol : token);
        }
        return sb.toString().trim();
    }

    private double evaluate() {
        expr = new ArrayList<>(tokens);
        while (!expr.isEmpty() && !isNumber(last(expr)) && !")".equals(last(expr))) {
            expr.remove(expr.size() - 1);
        }
        pos = 0;
        return expr.isEmpty() ? 0 : sum();
    }

    private double sum() {
        double value = product();
        while (at("plus", "minus")) {
            String operation = expr.get(pos++);
            value = apply(operation, value, product());
        }
        return value;
    }

    private double product() {
        double value = factor();
        while (at("multiply", "divide", "percent")) {
            String operation = expr.get(pos++);
            value = apply(operation, value, factor());
        }
        return value;
    }

    private double factor() {
        String token = expr.get(pos++);
        if (isPrefix(token)) return apply(token, factor(), 0);
        double value;
        if ("(".equals(token)) {
            value = sum();
            pos++; // its ")", or past the end when left open
        } else {
            value = Double.parseDouble(token);
        }
        if (at("power")) {
            pos++;
            return apply("power", value, factor());
        }
        return value;
    }

    private boolean at(String... operations) {
        return pos < expr.size() && Arrays.asList(operations).contains(expr.get(pos));
    }

    private static double apply(String operation, double baseValue, double secondValue) {
        return OperationFactory.forId(operation, baseValue, secondValue).getResult();
    }

    private static boolean isPrefix(String token) {
        return "root".equals(token) || "negative".equals(token);
    }

    private static boolean isNumber(String token) {
        return token != null && Character.isDigit(token.charAt(0));
    }

    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static String format(String pattern, double value) {
        // Like the operations, which give 0.0 for undefined results, NaN and infinity show as 0.
        // Adding 0.0 turns -0.0 into 0.0.
        if (Double.isNaN(value) || Double.isInfinite(value)) value = 0;
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value + 0.0);
    }
}
