/*
 * Multiplies 1 through the integer part of baseValue, so 4.7 is treated as 4 and gives 24.0.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;
import cl.telsarel.mobile.utilities.calculator.operations.base.UnaryOperation;

public class FactorialOperation extends UnaryOperation implements Operation {

    public FactorialOperation(double baseValue) {
        super(baseValue);
    }

    @Override
    public double getResult() {
        double result = 1;
        // 0 and 1 skip the loop and return 1. A negative value also returns 1, because the loop
        // then runs zero times.
        if (baseValue != 0 && baseValue != 1) {
            for (int i = 1; i <= (int) baseValue; i++) {
                result = result * i;
            }
        }
        return result;
    }
}
