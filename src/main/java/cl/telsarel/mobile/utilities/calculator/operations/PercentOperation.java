/*
 * Returns baseValue percent of secondValue, computed as (baseValue / 100) * secondValue. For
 * example, base 20 and second 50 give 0.2 * 50 = 10.0. A zero secondValue returns 0.0 at once.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.BinaryOperation;
import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;

public class PercentOperation extends BinaryOperation implements Operation {

    public PercentOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        if (secondValue != 0) {
            double percentBase = baseValue / 100;
            return secondValue * (percentBase);
        } else {
            return 0.0;
        }
    }
}
