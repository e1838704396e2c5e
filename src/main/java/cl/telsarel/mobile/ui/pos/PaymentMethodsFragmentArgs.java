/*
 * Holds the single required String argument "isMultiPayment" of PaymentMethodsFragment and
 * converts it to and from a Bundle. fromBundle validates the value and copies it in, toBundle
 * writes it back, and Builder creates or edits an instance. Every path stores the value in an
 * untyped HashMap keyed by the argument name, and equals and hashCode depend only on that value.
 */
package cl.telsarel.mobile.ui.pos;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PaymentMethodsFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name, with String values; the same names are used as Bundle keys.
   */
  private final HashMap arguments = new HashMap();

  private PaymentMethodsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private PaymentMethodsFragmentArgs(HashMap argumentsMap) {
    // Copies the entries, so later changes to the Builder's map do not affect an instance already
    // built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PaymentMethodsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PaymentMethodsFragmentArgs __result = new PaymentMethodsFragmentArgs();
    // Sets the class loader the Bundle uses to unparcel its values before any are read.
    bundle.setClassLoader(PaymentMethodsFragmentArgs.class.getClassLoader());
    // Both a missing key and a key holding null are rejected with IllegalArgumentException; on
    // success, the map always contains the key.
    if (bundle.containsKey("isMultiPayment")) {
      String isMultiPayment;
      isMultiPayment = bundle.getString("isMultiPayment");
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("isMultiPayment", isMultiPayment);
    } else {
      throw new IllegalArgumentException("Required argument \"isMultiPayment\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getIsMultiPayment() {
    return (String) arguments.get("isMultiPayment");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("isMultiPayment")) {
      String isMultiPayment = (String) arguments.get("isMultiPayment");
      __result.putString("isMultiPayment", isMultiPayment);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PaymentMethodsFragmentArgs that = (PaymentMethodsFragmentArgs) object;
    if (arguments.containsKey("isMultiPayment") != that.arguments.containsKey("isMultiPayment")) {
      return false;
    }
    // Null-tolerant comparison: two null values are equal, and a null value never equals a
    // non-null one.
    if (getIsMultiPayment() != null ? !getIsMultiPayment().equals(that.getIsMultiPayment()) : that.getIsMultiPayment() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Starts from 1 and adds the string's hash, so a value with hash h gives 31 + h, and a null
    // value gives 31.
    result = 31 * result + (getIsMultiPayment() != null ? getIsMultiPayment().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PaymentMethodsFragmentArgs{"
        + "isMultiPayment=" + getIsMultiPayment()
        + "}";
  }

  /**
   * Builds PaymentMethodsFragmentArgs either from an existing instance or from a non-null value;
   * setIsMultiPayment replaces the value and returns the builder for chaining.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(PaymentMethodsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String isMultiPayment) {
      // Rejects null at runtime, as @NonNull alone does not stop it.
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("isMultiPayment", isMultiPayment);
    }

    @NonNull
    public PaymentMethodsFragmentArgs build() {
      PaymentMethodsFragmentArgs result = new PaymentMethodsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setIsMultiPayment(@NonNull String isMultiPayment) {
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("isMultiPayment", isMultiPayment);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getIsMultiPayment() {
      return (String) arguments.get("isMultiPayment");
    }
  }
}
