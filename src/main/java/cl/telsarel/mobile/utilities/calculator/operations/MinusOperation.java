/*
 * Subtracts secondValue from baseValue in plain double arithmetic, so 5 - 7 gives -2.0. The
 * constructor is package-private, so only code in this package, such as OperationFactory, creates
 * it.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.BinaryOperation;
import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;

public class MinusOperation extends BinaryOperation implements Operation {

    MinusOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        return baseValue - secondValue;
    }
}
