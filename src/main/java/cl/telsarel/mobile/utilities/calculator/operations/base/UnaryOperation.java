/*
 * Holds the single public operand that one-operand subclasses read in getResult.
 */
package cl.telsarel.mobile.utilities.calculator.operations.base;

public class UnaryOperation {

    public double baseValue;

    public UnaryOperation(double baseValue) {
        this.baseValue = baseValue;
    }
}
