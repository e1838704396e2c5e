/*
 * Adds baseValue and secondValue in plain double arithmetic, so 1.5 + 2 gives 3.5. The constructor
 * is package-private, so instances come from this package, such as OperationFactory.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.BinaryOperation;
import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;

public class PlusOperation extends BinaryOperation implements Operation {

    PlusOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        return baseValue + secondValue;
    }
}
