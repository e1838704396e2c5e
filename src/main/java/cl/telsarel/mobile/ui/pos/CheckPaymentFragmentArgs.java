/*
 * Typed holder for this screen's one navigation argument, askAmount, a required non-null String
 * stored in a map under the same key it has in the Bundle. fromBundle reads and checks it,
 * toBundle writes it back, and Builder creates or copies instances; equals, hashCode and toString
 * depend only on askAmount.
 */
package cl.telsarel.mobile.ui.pos;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CheckPaymentFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by argument name, which is why every read casts the value to String.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private CheckPaymentFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private CheckPaymentFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CheckPaymentFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CheckPaymentFragmentArgs __result = new CheckPaymentFragmentArgs();
    // Sets the class loader used to unmarshal values before any key is read.
    bundle.setClassLoader(CheckPaymentFragmentArgs.class.getClassLoader());
    // Both a missing and a null askAmount throw IllegalArgumentException; there is no default
    // value.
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
  public String getAskAmount() {
    return (String) arguments.get("askAmount");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes the key only if present; instances from fromBundle or the String Builder always have
    // it.
    if (arguments.containsKey("askAmount")) {
      String askAmount = (String) arguments.get("askAmount");
      __result.putString("askAmount", askAmount);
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
    CheckPaymentFragmentArgs that = (CheckPaymentFragmentArgs) object;
    // Equal when both have or both lack the key and the values match, with null matching null.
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
    // 31-based hash over the one field: 31 plus the string's hash, or 31 when absent.
    result = 31 * result + (getAskAmount() != null ? getAskAmount().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CheckPaymentFragmentArgs{"
        + "askAmount=" + getAskAmount()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(CheckPaymentFragmentArgs original) {
      // Copies the original's map, so later setAskAmount calls leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String askAmount) {
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("askAmount", askAmount);
    }

    @NonNull
    public CheckPaymentFragmentArgs build() {
      // The new instance copies the builder's map, so later builder changes do not reach it.
      CheckPaymentFragmentArgs result = new CheckPaymentFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setAskAmount(@NonNull String askAmount) {
      if (askAmount == null) {
        throw new IllegalArgumentException("Argument \"askAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("askAmount", askAmount);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAskAmount() {
      return (String) arguments.get("askAmount");
    }
  }
}
