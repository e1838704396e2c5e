/*
 * Divides baseValue by secondValue, but a zero divisor returns 0.0 instead of infinity or NaN. For
 * example, 6 / 3 gives 2.0 and 6 / 0 gives 0.0.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.BinaryOperation;
import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;

public class DivideOperation extends BinaryOperation implements Operation {

    DivideOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        if (secondValue != 0) {
            return baseValue / secondValue;
        } else {
            return 0.0;
        }
    }
}
