package de.braretix.profile.api.model;

/**
 * Profile related settings of the caller: whether a profile image needs the legal agreement, and
 * whether the caller may start a chat.
 */
public class ProfileSettings {
   private final boolean _profileImageLegalAgreementRequired;
   private final boolean _allowedToStartChat;

   /**
    * Both flags are fixed at construction; the class has no setters and no JSON creator.
    */
   public ProfileSettings(final boolean profileImageLegalAgreementRequired, final boolean allowedToStartChat) {
      _profileImageLegalAgreementRequired = profileImageLegalAgreementRequired;
      _allowedToStartChat = allowedToStartChat;
   }

   public boolean isProfileImageLegalAgreementRequired() {
      return _profileImageLegalAgreementRequired;
   }

   public boolean isAllowedToStartChat() {
      return _allowedToStartChat;
   }
}
