/*
 * Builds navigation directions for the two actions leaving the calculator screen. The payment-type
 * action carries a required isMultiPayment string, kept in a map and copied into a Bundle by
 * getArguments, while the settings action carries no arguments. Equality and hashing of the
 * argument-carrying action use the argument value and the action id, so two directions built with
 * the same string compare equal.
 */
package cl.telsarel.mobile.ui.calculator;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import cl.telsarel.mobile.R;

import java.util.HashMap;

public class CalculatorFragmentDirections {
  /**
   * The private constructor blocks instances; only the static factory methods are used.
   */
  private CalculatorFragmentDirections() {
  }

  @NonNull
  public static ActionNavCalculatorToPaymentsTypeFragment actionNavCalculatorToPaymentsTypeFragment(
      @NonNull String isMultiPayment) {
    return new ActionNavCalculatorToPaymentsTypeFragment(isMultiPayment);
  }

  @NonNull
  public static NavDirections actionNavCalculatorToCalculatorSettingsFragment() {
    return new ActionOnlyNavDirections(R.id.action_nav_calculator_to_calculatorSettingsFragment);
  }

  public static class ActionNavCalculatorToPaymentsTypeFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * A null argument is rejected at construction, and the setter rejects it too, so the key is
     * always present in the map.
     */
    private ActionNavCalculatorToPaymentsTypeFragment(@NonNull String isMultiPayment) {
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("isMultiPayment", isMultiPayment);
    }

    /**
     * Returns this so calls can be chained.
     */
    @NonNull
    public ActionNavCalculatorToPaymentsTypeFragment setIsMultiPayment(
        @NonNull String isMultiPayment) {
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("isMultiPayment", isMultiPayment);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The key check mirrors the map, so a missing argument would yield an empty Bundle rather
      // than a null entry.
      if (arguments.containsKey("isMultiPayment")) {
        String isMultiPayment = (String) arguments.get("isMultiPayment");
        __result.putString("isMultiPayment", isMultiPayment);
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_nav_calculator_to_paymentsTypeFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getIsMultiPayment() {
      return (String) arguments.get("isMultiPayment");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavCalculatorToPaymentsTypeFragment that = (ActionNavCalculatorToPaymentsTypeFragment) object;
      // Compares key presence first, then the values with null handling, then the action ids.
      if (arguments.containsKey("isMultiPayment") != that.arguments.containsKey("isMultiPayment")) {
        return false;
      }
      if (getIsMultiPayment() != null ? !getIsMultiPayment().equals(that.getIsMultiPayment()) : that.getIsMultiPayment() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Uses the same fields as equals with the usual 31 multiplier: an argument hash h gives 31 *
      // (31 + h) + actionId.
      int result = 1;
      result = 31 * result + (getIsMultiPayment() != null ? getIsMultiPayment().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavCalculatorToPaymentsTypeFragment(actionId=" + getActionId() + "){"
          + "isMultiPayment=" + getIsMultiPayment()
          + "}";
    }
  }
}
