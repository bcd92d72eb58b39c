package de.braretix.profile.api.exception;

/**
 * Thrown when a requested profile resource (profile, section, person) does not exist; answered
 * with 404 by the profile exception handling advice.
 */
public class ResourceNotFoundException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   /**
    * Unchecked, so service methods can throw it without declaring it.
    */
   public ResourceNotFoundException(final String message) {
      super(message);
   }
}
