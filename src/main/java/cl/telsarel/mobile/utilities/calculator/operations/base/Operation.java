/*
 * Shared contract: each operation returns its computed value as a double from getResult.
 */
package cl.telsarel.mobile.utilities.calculator.operations.base;

public interface Operation {

    double getResult();
}
