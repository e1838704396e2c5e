/*
 * Flips the sign of baseValue by multiplying by -1, so 3 gives -3.0, and 0.0 gives -0.0 under
 * double arithmetic.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;
import cl.telsarel.mobile.utilities.calculator.operations.base.UnaryOperation;

public class NegativeOperation extends UnaryOperation implements Operation {

    public NegativeOperation(double baseValue) {
        super(baseValue);
    }

    @Override
    public double getResult() {
        return baseValue * -1;
    }
}
