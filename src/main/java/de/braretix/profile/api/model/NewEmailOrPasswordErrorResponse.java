package de.braretix.profile.api.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.Reason;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Error body for a rejected new email address or password: the reasons of the validation failure
 * (e.g. DUPLICATE, TOO_SHORT), written as their names.
 */
@ParametersAreNonnullByDefault
public class NewEmailOrPasswordErrorResponse {
   private final ImmutableList<? extends Reason> _reasons;

   public NewEmailOrPasswordErrorResponse(final List<? extends Reason> reasons) {
      // Copied so that later changes to the caller's list do not show in the response; a null
      // element makes copyOf throw NullPointerException.
      _reasons = ImmutableList.copyOf(reasons);
   }

   @Nonnull
   public ImmutableList<? extends Reason> getReasons() {
      return _reasons;
   }
}
