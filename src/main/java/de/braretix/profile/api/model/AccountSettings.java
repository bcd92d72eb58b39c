/*
 * Groups email-notification, email and mobile settings into one immutable object. The constructor
 * stores the three parts as given, without null checks, and each getter returns the same instance
 * it received.
 */
package de.braretix.profile.api.model;

public class AccountSettings {
   private final EmailNotificationSettings _emailNotificationSettings;
   private final EmailSettings _emailSettings;
   private final MobileSettings _mobileSettings;

   public AccountSettings(
         final EmailNotificationSettings emailNotificationSettings, final EmailSettings emailSettings, final MobileSettings mobileSettings) {
      _emailNotificationSettings = emailNotificationSettings;
      _emailSettings = emailSettings;
      _mobileSettings = mobileSettings;
   }

   public EmailNotificationSettings getEmailNotificationSettings() {
      return _emailNotificationSettings;
   }

   public EmailSettings getEmailSettings() {
      return _emailSettings;
   }

   public MobileSettings getMobileSettings() {
      return _mobileSettings;
   }
}
