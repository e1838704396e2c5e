/*
 * Maps a string id to one concrete Operation, passing both operands to the two-operand kinds and
 * only baseValue to the one-operand kinds. Callers then read the value with getResult.
 */
package cl.telsarel.mobile.utilities.calculator.operations;

import cl.telsarel.mobile.utilities.calculator.operations.base.Operation;

public class OperationFactory {

    public static Operation forId(String id, double baseValue, double secondValue) {
        Operation operation;
        // The switch compares the id exactly and is case-sensitive, so "Plus" falls to default. A
        // null id makes the String switch throw NullPointerException.
        switch (id) {
            case "plus":
                operation = new PlusOperation(baseValue, secondValue);
                break;

            case "minus":
                operation = new MinusOperation(baseValue, secondValue);
                break;

            case "divide":
                operation = new DivideOperation(baseValue, secondValue);
                break;

            case "multiply":
                operation = new MultiplyOperation(baseValue, secondValue);
                break;

            case "percent":
                operation = new PercentOperation(baseValue, secondValue);
                break;

            case "power":
                operation = new PowerOperation(baseValue, secondValue);
                break;

            // Root, factorial and negative take one operand, so secondValue is ignored for them.
            case "root":
                operation = new RootOperation(baseValue);
                break;

            case "factorial":
                operation = new FactorialOperation(baseValue);
                break;

            case "negative":
                operation = new NegativeOperation(baseValue);
                break;

            // An unknown id returns null, so callers must check the result before calling
            // getResult.
            default:
                operation = null;
        }
        return operation;
    }

}
