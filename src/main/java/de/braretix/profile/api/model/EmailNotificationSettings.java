/*
 * Immutable holder that carries an account's email notification settings from the constructor to
 * the getters unchanged: one visibility flag, two on/off switches and two cron strings, with no
 * logic between them.
 */
package de.braretix.profile.api.model;

/**
 * Email notification part of the account settings: whether the settings are shown at all, the two
 * switches and the cron expressions of the jobs that send the mails.
 */
public class EmailNotificationSettings {
   private final boolean _emailNotificationsVisible;
   private final boolean _unreadChatMessagesEmailEnabled;
   private final boolean _unreadNotificationEmailEnabled;
   /**
    * Both cron expressions are kept as plain strings; nothing here parses or checks them.
    */
   private final String _unreadNotificationEmailCron;
   private final String _unreadChatMessagesEmailCron;

   /**
    * The chat switch comes before the notification switch, but the notification cron before the
    * chat cron; since both pairs share a type, swapped arguments still compile and silently
    * exchange values.
    */
   public EmailNotificationSettings(
         final boolean emailNotificationsVisible,
         final boolean unreadChatMessagesEmailEnabled,
         final boolean unreadNotificationEmailEnabled,
         final String unreadNotificationEmailCron,
         final String unreadChatMessagesEmailCron) {
      _emailNotificationsVisible = emailNotificationsVisible;
      _unreadChatMessagesEmailEnabled = unreadChatMessagesEmailEnabled;
      _unreadNotificationEmailEnabled = unreadNotificationEmailEnabled;
      _unreadNotificationEmailCron = unreadNotificationEmailCron;
      _unreadChatMessagesEmailCron = unreadChatMessagesEmailCron;
   }

   public boolean isEmailNotificationsVisible() {
      return _emailNotificationsVisible;
   }

   public boolean isUnreadChatMessagesEmailEnabled() {
      return _unreadChatMessagesEmailEnabled;
   }

   public boolean isUnreadNotificationEmailEnabled() {
      return _unreadNotificationEmailEnabled;
   }

   public String getUnreadNotificationEmailCron() {
      return _unreadNotificationEmailCron;
   }

   public String getUnreadChatMessagesEmailCron() {
      return _unreadChatMessagesEmailCron;
   }
}
