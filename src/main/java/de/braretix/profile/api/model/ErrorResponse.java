package de.braretix.profile.api.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Error body of the profile API: the error type and a message.
 */
@ParametersAreNonnullByDefault
public class ErrorResponse {
   private final ErrorResponseType _type;
   private final String _message;

   public ErrorResponse(final ErrorResponseType type, final String message) {
      _type = type;
      _message = message;
   }

   @Nonnull
   public ErrorResponseType getType() {
      return _type;
   }

   @Nonnull
   public String getMessage() {
      return _message;
   }
}
