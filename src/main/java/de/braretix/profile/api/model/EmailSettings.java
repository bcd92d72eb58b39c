package de.braretix.profile.api.model;

/**
 * Email part of the account settings: the current email address.
 */
public class EmailSettings {
   private final String _email;

   /**
    * The address is stored as given, unchecked.
    */
   public EmailSettings(final String email) {
      _email = email;
   }

   public String getEmail() {
      return _email;
   }
}
