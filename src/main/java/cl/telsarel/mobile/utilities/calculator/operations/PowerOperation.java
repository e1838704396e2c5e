/*
 * Raises baseValue to secondValue with Math.pow. Any infinite or NaN result becomes 0.0: 0 to the
 * power -1 (infinity) and -8 to the power 0.5 (NaN) both return 0.0, while 2 to the power 3
 * returns 8.0.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.BinaryOperation;
import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;

public class PowerOperation extends BinaryOperation implements Operation {

    public PowerOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        double result = Math.pow(baseValue, secondValue);
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            return 0.0;
        } else {
            return result;
        }
    }
}
