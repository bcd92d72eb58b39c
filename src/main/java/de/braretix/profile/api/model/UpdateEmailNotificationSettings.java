/*
 * Carries the two email notification switches of a request body. Jackson fills them through the
 * annotated constructor, and the getters return them unchanged.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body for the two email notification switches; both are required.
 */
public class UpdateEmailNotificationSettings {
   private final boolean _unreadNotificationEmailEnabled;
   private final boolean _unreadChatMessagesEmailEnabled;

   /**
    * Both properties are required, so a body missing either one fails deserialization instead of
    * quietly defaulting the primitive to false.
    */
   @JsonCreator
   public UpdateEmailNotificationSettings(
         @JsonProperty(value = "unreadNotificationEmailEnabled", required = true) final boolean unreadNotificationEmailEnabled,
         @JsonProperty(value = "unreadChatMessagesEmailEnabled", required = true) final boolean unreadChatMessagesEmailEnabled) {
      _unreadNotificationEmailEnabled = unreadNotificationEmailEnabled;
      _unreadChatMessagesEmailEnabled = unreadChatMessagesEmailEnabled;
   }

   public boolean isUnreadNotificationEmailEnabled() {
      return _unreadNotificationEmailEnabled;
   }

   public boolean isUnreadChatMessagesEmailEnabled() {
      return _unreadChatMessagesEmailEnabled;
   }
}
