/*
 * Immutable holder for one boolean flag, set once in the constructor and read through isLoggedIn.
 */
package de.braretix.profile.api.model;

public class MobileSettings {
   private final boolean _isLoggedIn;

   public MobileSettings(final boolean isLoggedIn) {
      _isLoggedIn = isLoggedIn;
   }

   public boolean isLoggedIn() {
      return _isLoggedIn;
   }
}
