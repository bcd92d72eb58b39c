package de.braretix.profile.api.model;

import com.google.common.collect.ImmutableListMultimap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Error body for a failed profile validation: the validation errors keyed by field or attribute
 * name.
 */
@ParametersAreNonnullByDefault
public class ValidationErrorResponse {
   private final ImmutableListMultimap<String, ValidationErrorMessage> _validationErrors;

   /**
    * One name may carry several messages, kept in the order added; names without errors have no
    * entry.
    */
   public ValidationErrorResponse(final ImmutableListMultimap<String, ValidationErrorMessage> validationErrors) {
      _validationErrors = validationErrors;
   }

   @Nonnull
   public ImmutableListMultimap<String, ValidationErrorMessage> getValidationErrors() {
      return _validationErrors;
   }
}
