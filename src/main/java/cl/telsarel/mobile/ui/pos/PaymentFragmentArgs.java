/*
 * Holds the payment screen's two string arguments, paymentMethodId and askAmount, and converts
 * them to and from a Bundle. fromBundle is the reading side used by the fragment. It needs both
 * keys with non-null values and throws IllegalArgumentException otherwise. toBundle writes them
 * back under the same keys. Builder serves the sending side: start from both values or from an
 * existing instance, change either value, then build.
 */
package cl.telsarel.mobile.ui.pos;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PaymentFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name, with String values.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by fromBundle, which fills the map itself.
   */
  private PaymentFragmentArgs() {
  }

  private PaymentFragmentArgs(HashMap argumentsMap) {
    // Copies the builder's map, so later builder changes do not alter an args object already
    // built.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PaymentFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PaymentFragmentArgs __result = new PaymentFragmentArgs();
    // Sets this class's loader on the bundle before any value is read from it.
    bundle.setClassLoader(PaymentFragmentArgs.class.getClassLoader());
    // paymentMethodId is checked first, so if it is missing the exception comes before askAmount
    // is looked at.
    if (bundle.containsKey("paymentMethodId")) {
      String paymentMethodId;
      paymentMethodId = bundle.getString("paymentMethodId");
      // A key that is present but holds null is refused just like a missing key.
      if (paymentMethodId == null) {
        throw new IllegalArgumentException("Argument \"paymentMethodId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("paymentMethodId", paymentMethodId);
    } else {
      throw new IllegalArgumentException("Required argument \"paymentMethodId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("askAmount")) {
      String askAmount;
      askAmount = bundle.getString("askAmount");
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("askAmount", askAmount);
    } else {
      throw new IllegalArgumentException("Required argument \"askAmount\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getPaymentMethodId() {
    // Non-null after fromBundle or the two-string Builder; Builder(original) copies whatever the
    // original held.
    return (String) arguments.get("paymentMethodId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getAskAmount() {
    return (String) arguments.get("askAmount");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    if (arguments.containsKey("paymentMethodId")) {
      String paymentMethodId = (String) arguments.get("paymentMethodId");
      __outBundle.putString("paymentMethodId", paymentMethodId);
    }
    // Absent keys are skipped rather than written as null.
    if (arguments.containsKey("askAmount")) {
      String askAmount = (String) arguments.get("askAmount");
      __outBundle.putString("askAmount", askAmount);
    }
    return __outBundle;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PaymentFragmentArgs that = (PaymentFragmentArgs) object;
    if (arguments.containsKey("paymentMethodId") != that.arguments.containsKey("paymentMethodId")) {
      return false;
    }
    // Null-safe comparison, applied to each argument in turn after checking that the key is
    // present on both sides.
    if (getPaymentMethodId() != null ? !getPaymentMethodId().equals(that.getPaymentMethodId()) : that.getPaymentMethodId() != null) {
      return false;
    }
    if (arguments.containsKey("askAmount") != that.arguments.containsKey("askAmount")) {
      return false;
    }
    if (getAskAmount() != null ? !getAskAmount().equals(that.getAskAmount()) : that.getAskAmount() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: paymentMethodId "3" (hash 51) and askAmount "1" (hash 49) give 31 + 51 = 82, then
    // 82 × 31 + 49 = 2591.
    result = 31 * result + (getPaymentMethodId() != null ? getPaymentMethodId().hashCode() : 0);
    result = 31 * result + (getAskAmount() != null ? getAskAmount().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PaymentFragmentArgs{"
        + "paymentMethodId=" + getPaymentMethodId()
        + ", askAmount=" + getAskAmount()
        + "}";
  }

  /**
   * Collects argument values in its own map and turns them into an immutable-by-API
   * PaymentFragmentArgs on build.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(PaymentFragmentArgs original) {
      // Starts from every entry the original holds, so unchanged values carry over.
      this.arguments.putAll(original.arguments);
    }

    /**
     * Checks each value in order, so a null paymentMethodId throws before askAmount is stored.
     */
    public Builder(@NonNull String paymentMethodId, @NonNull String askAmount) {
      if (paymentMethodId == null) {
        throw new IllegalArgumentException("Argument \"paymentMethodId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("paymentMethodId", paymentMethodId);
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("askAmount", askAmount);
    }

    @NonNull
    public PaymentFragmentArgs build() {
      // The new args copy the map, so the builder can keep being changed and used to build again.
      PaymentFragmentArgs result = new PaymentFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public PaymentFragmentArgs.Builder setPaymentMethodId(@NonNull String paymentMethodId) {
      if (paymentMethodId == null) {
        throw new IllegalArgumentException("Argument \"paymentMethodId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("paymentMethodId", paymentMethodId);
      return this;
    }

    @NonNull
    public PaymentFragmentArgs.Builder setAskAmount(@NonNull String askAmount) {
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("askAmount", askAmount);
      return this;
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
  }
}
