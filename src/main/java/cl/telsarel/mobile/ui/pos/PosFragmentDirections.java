/*
 * Builds the navigation actions that leave the POS screen, each pairing an action id with the
 * arguments its destination receives. Three actions carry no arguments and are plain
 * ActionOnlyNavDirections. The action toward payments is its own class and holds one string
 * argument, isMultiPayment. A caller gets an action from a static factory, may change it through
 * the chained setter, and hands it to the Navigation library, which reads getActionId and
 * getArguments.
 */
package cl.telsarel.mobile.ui.pos;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import cl.telsarel.mobile.R;

import java.util.HashMap;

public class PosFragmentDirections {
  /**
   * Private, so the class is used only through its static factories.
   */
  private PosFragmentDirections() {
  }

  @NonNull
  public static ActionNavPosToPaymentsFragment actionNavPosToPaymentsFragment(
      @NonNull String isMultiPayment) {
    return new ActionNavPosToPaymentsFragment(isMultiPayment);
  }

  @NonNull
  public static NavDirections actionPosToSearch() {
    return new ActionOnlyNavDirections(R.id.action_pos_to_search);
  }

  @NonNull
  public static NavDirections actionNavPosToPartySearchFragment() {
    return new ActionOnlyNavDirections(R.id.action_nav_pos_to_partySearchFragment);
  }

  @NonNull
  public static NavDirections actionNavPosToPosConfigurationFragment() {
    return new ActionOnlyNavDirections(R.id.action_nav_pos_to_posConfigurationFragment);
  }

  public static class ActionNavPosToPaymentsFragment implements NavDirections {
    @NonNull
    private final HashMap arguments = new HashMap();

    private ActionNavPosToPaymentsFragment(@NonNull String isMultiPayment) {
      // The @NonNull annotation is not checked at run time, so a null is rejected here with an
      // IllegalArgumentException.
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("isMultiPayment", isMultiPayment);
    }

    @NonNull
    public ActionNavPosToPaymentsFragment setIsMultiPayment(@NonNull String isMultiPayment) {
      if (isMultiPayment == null) {
        throw new IllegalArgumentException("Argument \"isMultiPayment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("isMultiPayment", isMultiPayment);
      // Returns the same instance so calls can be chained.
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on each call, so changing it does not alter this action.
      Bundle __outArguments__ = new Bundle();
      if (arguments.containsKey("isMultiPayment")) {
        String isMultiPayment = (String) arguments.get("isMultiPayment");
        __outArguments__.putString("isMultiPayment", isMultiPayment);
      }
      return __outArguments__;
    }

    @Override
    public int getActionId() {
      return R.id.action_nav_pos_to_paymentsFragment;
    }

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
      ActionNavPosToPaymentsFragment that = (ActionNavPosToPaymentsFragment)object;
      // Two actions are equal only when key presence, argument value and action id all match, with
      // a null value handled on either side.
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
      int result = 1;
      // Mixes the argument's hash and the action id with the 31 multiplier; an argument hash h
      // gives 31 * (31 + h) + actionId, from the same fields equals compares.
      result = 31 * result + (getIsMultiPayment() != null ? getIsMultiPayment().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavPosToPaymentsFragment(actionId=" + getActionId() + "){"
          + "isMultiPayment=" + getIsMultiPayment()
          + "}";
    }
  }
}
