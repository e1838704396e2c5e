/*
 * Holds the two public operands that two-operand subclasses read in getResult. Any caller can
 * reassign them after construction.
 */
package cl.telsarel.mobile.utilities.calculator.operations.base;

public class BinaryOperation {

    public double baseValue;

    public double secondValue;

    public BinaryOperation(double baseValue, double secondValue) {
        this.baseValue = baseValue;
        this.secondValue = secondValue;
    }
}
