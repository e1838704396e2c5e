/*
 * Returns the square root of baseValue via Math.sqrt, so 9 gives 3.0. A negative input gives NaN,
 * because no range check is made here.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;
import cl.telsarel.mobile.utilities.calculator.operations.base.UnaryOperation;

public class RootOperation extends UnaryOperation implements Operation {

    public RootOperation(double baseValue) {
        super(baseValue);
    }

    @Override
    public double getResult() {
        return Math.sqrt(baseValue);
    }
}
