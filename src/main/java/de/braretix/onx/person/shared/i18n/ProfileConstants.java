/*
 * Declares the profile and account texts as an interface of dynamic property messages. Each method
 * stands for one text, its key lies under the prefix on the type, and its annotation gives the
 * English default wording. The dictionary name on the type groups the texts as ProfileConstants.
 * The profile options presenter receives an instance and hands it on to its delete handler.
 */
package de.braretix.onx.person.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts of profiles and account settings; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Profile/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("ProfileConstants")
public interface ProfileConstants extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("Accept invitation")
    String acceptInvitation();

    @Nonnull
    @Properties.DefaultValue("Roles")
    String entityMemberRoles();

    @Nonnull
    @Properties.DefaultValue("Personal settings")
    String accountSettingsPersonalSettings();

    /**
     * Counterpart of deactivatePerson further down; the two name opposite actions on the same
     * person.
     */
    @Nonnull
    @Properties.DefaultValue("Activate person")
    String activatePerson();

    @Nonnull
    @Properties.DefaultValue("Additional title")
    String additionalTitle();

    @Nonnull
    @Properties.DefaultValue("Ask for contact")
    String askForContact();

    @Nonnull
    @Properties.DefaultValue("Birthday")
    String birthday();

    /**
     * Counterpart of unblockPerson further down.
     */
    @Nonnull
    @Properties.DefaultValue("Block person")
    String blockPerson();

    /**
     * One of three status notices, together with deactivatedPerson and deactivatedBlockedPerson,
     * covering a person who is blocked, deactivated, or both.
     */
    @Nonnull
    @Properties.DefaultValue("This person is blocked.")
    String blockedPerson();

    @Nonnull
    @Properties.DefaultValue("Contact")
    String contact();

    /**
     * Notices shown after a contact changes; askForContact, inviteAsContact and contactRequestSend
     * cover the side of the request.
     */
    @Nonnull
    @Properties.DefaultValue("You are now contacts.")
    String contactMessageAdd();

    @Nonnull
    @Properties.DefaultValue("The contact was removed.")
    String contactMessageRemove();

    @Nonnull
    @Properties.DefaultValue("The contact request was sent.")
    String contactRequestSend();

    @Nonnull
    @Properties.DefaultValue("Deactivate person")
    String deactivatePerson();

    @Nonnull
    @Properties.DefaultValue("This person is deactivated and blocked.")
    String deactivatedBlockedPerson();

    @Nonnull
    @Properties.DefaultValue("This person is deactivated.")
    String deactivatedPerson();

    @Nonnull
    @Properties.DefaultValue("Decline invitation")
    String declineInvitation();

    @Nonnull
    @Properties.DefaultValue("Delete person")
    String deletePerson();

    @Nonnull
    @Properties.DefaultValue("Edit account settings")
    String editAccountSettings();

    @Nonnull
    @Properties.DefaultValue("Edit profile")
    String editProfile();

    @Nonnull
    @Properties.DefaultValue("Email")
    String email();

    @Nonnull
    @Properties.DefaultValue("First name")
    String firstName();

    /**
     * Result notices that match the acceptInvitation and declineInvitation actions.
     */
    @Nonnull
    @Properties.DefaultValue("Invitation accepted")
    String invitationAccepted();

    @Nonnull
    @Properties.DefaultValue("Invitation declined")
    String invitationDeclined();

    @Nonnull
    @Properties.DefaultValue("Invite as contact")
    String inviteAsContact();

    @Nonnull
    @Properties.DefaultValue("Last name")
    String lastName();

    @Nonnull
    @Properties.DefaultValue("New email")
    String newEmail();

    /**
     * Together with passwordEmpty and passwordsNotEqual, checks on the password form: current
     * password empty, new password empty, and the two entries differing.
     */
    @Nonnull
    @Properties.DefaultValue("Please enter your current password.")
    String oldPasswordEmpty();

    @Nonnull
    @Properties.DefaultValue("Please enter a password.")
    String passwordEmpty();

    @Nonnull
    @Properties.DefaultValue("The passwords do not match.")
    String passwordsNotEqual();

    @Nonnull
    @Properties.DefaultValue("The person was deleted.")
    String personDeleted();

    /**
     * @return the display names of the person roles, entries "ROLE=Display name" separated by ";"
     */
    @Nonnull
    @Properties.DefaultValue("")
    String personRoles();

    /**
     * Worded for the profile, while deactivatedPerson speaks of the person.
     */
    @Nonnull
    @Properties.DefaultValue("This profile is deactivated.")
    String profileDeactived();

    @Nonnull
    @Properties.DefaultValue("This profile has been blocked.")
    String profileHasBeenBlocked();

    /**
     * Confirmation question for askForContact; reallyRemoveContact and reallyRemoveContactRequest
     * below confirm removeContact and removeContactRequest.
     */
    @Nonnull
    @Properties.DefaultValue("Do you want to ask this person to become your contact?")
    String reallyAskForContact();

    @Nonnull
    @Properties.DefaultValue("Do you really want to delete your account?")
    String reallyDeleteAccount();

    @Nonnull
    @Properties.DefaultValue("Do you really want to remove this contact?")
    String reallyRemoveContact();

    @Nonnull
    @Properties.DefaultValue("Do you really want to withdraw the contact request?")
    String reallyRemoveContactRequest();

    @Nonnull
    @Properties.DefaultValue("Remove contact")
    String removeContact();

    @Nonnull
    @Properties.DefaultValue("Remove contact request")
    String removeContactRequest();

    /**
     * Notice for a save that also sent an email with a confirmation link.
     */
    @Nonnull
    @Properties.DefaultValue("Saved. An email with a confirmation link was sent.")
    String savedAndMailSend();

    @Nonnull
    @Properties.DefaultValue("Start chat")
    String startChat();

    @Nonnull
    @Properties.DefaultValue("Title")
    String title();

    @Nonnull
    @Properties.DefaultValue("Unblock person")
    String unblockPerson();

    /**
     * Heading of the power bar section; the next text is its tooltip.
     */
    @Nonnull
    @Properties.DefaultValue("Power bar")
    String accountSettingsPowerBarSection();

    @Nonnull
    @Properties.DefaultValue("Choose the apps shown in your power bar.")
    String accountSettingsPowerBarSectionTooltip();

    @Nonnull
    @Properties.DefaultValue("Contacts")
    String profileFriends();

    @Nonnull
    @Properties.DefaultValue("Upcoming birthdays")
    String upcomingBirthdays();

    /**
     * The name shown instead of the name of a deleted person.
     */
    @Nonnull
    @Properties.DefaultValue("Deleted user")
    String deletedUser();

    /**
     * Checkbox label for the additional terms, next to readedAndAcceptTerms for the terms of use.
     */
    @Nonnull
    @Properties.DefaultValue("I accept the additional terms.")
    String additionalTermsAccepted();

    @Nonnull
    @Properties.DefaultValue("Basic data")
    String basicData();

    @Nonnull
    @Properties.DefaultValue("Name")
    String name();

    @Nonnull
    @Properties.DefaultValue("I have read and accept the terms of use.")
    String readedAndAcceptTerms();

    @Nonnull
    @Properties.DefaultValue("Terms of use")
    String termsTabAndSectionTitle();
}
