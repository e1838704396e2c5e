/*
 * Creates the three navigation actions that leave the payment methods screen. One goes to a
 * payment screen with paymentMethodId and askAmount, one to a check screen with askAmount, and one
 * to the multi-payment screen with no arguments. The two actions that carry arguments keep them as
 * Strings in a HashMap and reject null in the constructor and in each setter. getArguments copies
 * that map into a fresh Bundle, and getActionId names the navigation action. equals and hashCode
 * cover both the arguments and the action id.
 */
package cl.telsarel.mobile.ui.pos;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import cl.telsarel.mobile.R;

import java.util.HashMap;

public class PaymentMethodsFragmentDirections {
  /**
   * Private and empty; the static factory methods are the only entry points.
   */
  private PaymentMethodsFragmentDirections() {
  }

  @NonNull
  public static ActionPaymentsTypeFragmentToPaymentFragment actionPaymentsTypeFragmentToPaymentFragment(
      @NonNull String paymentMethodId, @NonNull String askAmount) {
    return new ActionPaymentsTypeFragmentToPaymentFragment(paymentMethodId, askAmount);
  }

  @NonNull
  public static NavDirections actionPaymentsTypeFragmentToMultiPaymentFragment() {
    // ActionOnlyNavDirections carries just the action id and no arguments.
    return new ActionOnlyNavDirections(R.id.action_paymentsTypeFragment_to_multiPaymentFragment);
  }

  @NonNull
  public static ActionPaymentsTypeFragmentToCheckPaymentFragment actionPaymentsTypeFragmentToCheckPaymentFragment(
      @NonNull String askAmount) {
    return new ActionPaymentsTypeFragmentToCheckPaymentFragment(askAmount);
  }

  public static class ActionPaymentsTypeFragmentToPaymentFragment implements NavDirections {
    /**
     * Keyed by argument name; getArguments uses the same names as Bundle keys for the destination
     * to read.
     */
    private final HashMap arguments = new HashMap();

    private ActionPaymentsTypeFragmentToPaymentFragment(@NonNull String paymentMethodId,
        @NonNull String askAmount) {
      // Each argument is checked before it is stored, so a null paymentMethodId throws before
      // askAmount is examined.
      if (paymentMethodId == null) {
        throw new IllegalArgumentException("Argument \"paymentMethodId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("paymentMethodId", paymentMethodId);
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("askAmount", askAmount);
    }

    /**
     * Replaces the stored value and returns this, so setters can be chained after the factory
     * call.
     */
    @NonNull
    public ActionPaymentsTypeFragmentToPaymentFragment setPaymentMethodId(
        @NonNull String paymentMethodId) {
      if (paymentMethodId == null) {
        throw new IllegalArgumentException("Argument \"paymentMethodId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("paymentMethodId", paymentMethodId);
      return this;
    }

    @NonNull
    public ActionPaymentsTypeFragmentToPaymentFragment setAskAmount(@NonNull String askAmount) {
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("askAmount", askAmount);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on each call; a key missing from the map is left out rather than
      // written as null.
      Bundle __result = new Bundle();
      if (arguments.containsKey("paymentMethodId")) {
        String paymentMethodId = (String) arguments.get("paymentMethodId");
        __result.putString("paymentMethodId", paymentMethodId);
      }
      if (arguments.containsKey("askAmount")) {
        String askAmount = (String) arguments.get("askAmount");
        __result.putString("askAmount", askAmount);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_paymentsTypeFragment_to_paymentFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPaymentMethodId() {
      return (String) arguments.get("paymentMethodId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAskAmount() {
      return (String) arguments.get("askAmount");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPaymentsTypeFragmentToPaymentFragment that = (ActionPaymentsTypeFragmentToPaymentFragment) object;
      if (arguments.containsKey("paymentMethodId") != that.arguments.containsKey("paymentMethodId")) {
        return false;
      }
      // Null-tolerant comparison of the two stored ids, repeated below for askAmount.
      if (getPaymentMethodId() != null ? !getPaymentMethodId().equals(that.getPaymentMethodId()) : that.getPaymentMethodId() != null) {
        return false;
      }
      if (arguments.containsKey("askAmount") != that.arguments.containsKey("askAmount")) {
        return false;
      }
      if (getAskAmount() != null ? !getAskAmount().equals(that.getAskAmount()) : that.getAskAmount() != null) {
        return false;
      }
      // Comparing the action id keeps two actions with the same arguments but different
      // destinations from being equal.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getPaymentMethodId() != null ? getPaymentMethodId().hashCode() : 0);
      result = 31 * result + (getAskAmount() != null ? getAskAmount().hashCode() : 0);
      // Folds the two argument hashes and the action id, each step multiplying by 31 first: result
      // = 31*(31*(31 + h1) + h2) + actionId.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPaymentsTypeFragmentToPaymentFragment(actionId=" + getActionId() + "){"
          + "paymentMethodId=" + getPaymentMethodId()
          + ", askAmount=" + getAskAmount()
          + "}";
    }
  }

  /**
   * The same map-backed pattern as the payment action, with askAmount as the only argument.
   */
  public static class ActionPaymentsTypeFragmentToCheckPaymentFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionPaymentsTypeFragmentToCheckPaymentFragment(@NonNull String askAmount) {
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("askAmount", askAmount);
    }

    @NonNull
    public ActionPaymentsTypeFragmentToCheckPaymentFragment setAskAmount(
        @NonNull String askAmount) {
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("askAmount", askAmount);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Writes askAmount under the key "askAmount" when present; otherwise the Bundle is empty.
      Bundle __result = new Bundle();
      if (arguments.containsKey("askAmount")) {
        String askAmount = (String) arguments.get("askAmount");
        __result.putString("askAmount", askAmount);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_paymentsTypeFragment_to_checkPaymentFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAskAmount() {
      return (String) arguments.get("askAmount");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPaymentsTypeFragmentToCheckPaymentFragment that = (ActionPaymentsTypeFragmentToCheckPaymentFragment) object;
      if (arguments.containsKey("askAmount") != that.arguments.containsKey("askAmount")) {
        return false;
      }
      if (getAskAmount() != null ? !getAskAmount().equals(that.getAskAmount()) : that.getAskAmount() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAskAmount() != null ? getAskAmount().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPaymentsTypeFragmentToCheckPaymentFragment(actionId=" + getActionId() + "){"
          + "askAmount=" + getAskAmount()
          + "}";
    }
  }
}
