/*
 * Builds the navigation action from the multi-payment screen to the payment-type screen, carrying
 * one string argument, isMultiPayment. The static factory creates an action that keeps the value
 * in a map. The navigation library then reads getActionId for the destination and getArguments for
 * the Bundle passed to it. equals and hashCode cover both the argument and the action id, so two
 * actions with the same value compare equal.
 */
package cl.telsarel.mobile.ui.pos;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import cl.telsarel.mobile.R;

import java.util.HashMap;

public class MultiPaymentFragmentDirections {
  private MultiPaymentFragmentDirections() {
  }

  @NonNull
  public static ActionMultiPaymentFragmentToPaymentsTypeFragment actionMultiPaymentFragmentToPaymentsTypeFragment(
      @NonNull String isMultiPayment) {
    // A null value is rejected by the constructor with IllegalArgumentException.
    return new ActionMultiPaymentFragmentToPaymentsTypeFragment(isMultiPayment);
  }

  public static class ActionMultiPaymentFragmentToPaymentsTypeFragment implements NavDirections {
    /**
     * Keyed by argument name; the only key used is "isMultiPayment".
     */
    private final HashMap arguments = new HashMap();

    private ActionMultiPaymentFragmentToPaymentsTypeFragment(@NonNull String isMultiPayment) {
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("isMultiPayment", isMultiPayment);
    }

    @NonNull
    public ActionMultiPaymentFragmentToPaymentsTypeFragment setIsMultiPayment(
        @NonNull String isMultiPayment) {
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      // Replaces the stored value and returns this so calls can be chained.
      this.arguments.put("isMultiPayment", isMultiPayment);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The key is written only if present, and the constructor always stores it, so the Bundle
      // normally carries it.
      if (arguments.containsKey("isMultiPayment")) {
        String isMultiPayment = (String) arguments.get("isMultiPayment");
        __outBundle.putString("isMultiPayment", isMultiPayment);
      }
      return __outBundle;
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
      ActionMultiPaymentFragmentToPaymentsTypeFragment that = (ActionMultiPaymentFragmentToPaymentsTypeFragment) object;
      if (arguments.containsKey("isMultiPayment") != that.arguments.containsKey("isMultiPayment")) {
        return false;
      }
      // Compares the values in a null-safe way: two nulls are equal, and one null is unequal to
      // any value.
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
      int __result = 1;
      // Example: with isMultiPayment "1" (hash 49), the result is 31 + 49 = 80, then 80 × 31 + the
      // action id = 2480 + the action id.
      __result = 31 * __result + (getIsMultiPayment() != null ? getIsMultiPayment().hashCode() : 0);
      __result = 31 * __result + getActionId();
      return __result;
    }

    @Override
    public String toString() {
      return "ActionMultiPaymentFragmentToPaymentsTypeFragment(actionId=" + getActionId() + "){"
          + "isMultiPayment=" + getIsMultiPayment()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_multiPaymentFragment_to_paymentsTypeFragment;
    }
  }
}
