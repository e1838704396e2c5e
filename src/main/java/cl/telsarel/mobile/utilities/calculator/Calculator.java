package cl.telsarel.mobile.utilities.calculator;

import android.content.Context;

/**
 * The calculator screen as CalculatorImpl sees it: setValue shows the result, setFormula the
 * expression being typed.
 */
public interface Calculator {
    void setValue(String value, Context context);

    void setValueDouble(double value);

    void setFormula(String value, Context context);
}
