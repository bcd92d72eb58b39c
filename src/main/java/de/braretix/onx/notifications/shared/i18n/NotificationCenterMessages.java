/*
 * Localized message templates for the notification center, looked up under keys prefixed with
 * "NotificationCenter/" in the "NotificationCenter" dynamic dictionary. Most notification kinds
 * have a Title and Text pair: the title is fixed and the text fills placeholders {0} and {1} from
 * the method parameters, in the order they are declared. The notificationMail methods give the
 * headline, subject, button label and unknown-app fallback used in notification emails.
 */
package de.braretix.onx.notifications.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Messages for the NotificationCenter
 */
@ParametersAreNonnullByDefault
@Properties.KeyPrefix("NotificationCenter/")
@DynamicI18n.DynamicI18nDictionaryName("NotificationCenter")
public interface NotificationCenterMessages extends DynamicPropertyMessages {

	/**
	 * With the default value, contactRequestText("Sam") yields "Sam wants to add you as a
	 * contact."; the who argument always fills {0}.
	 */
	@Nonnull
	@Properties.DefaultValue("{0} wants to add you as a contact.")
	String contactRequestText(String who);

	@Nonnull
	@Properties.DefaultValue("New contact request")
	String contactRequestTitle();

	@Nonnull
	@Properties.DefaultValue("{0} accepted your invitation and registered.")
	String invitedUserRegisteredText(String who);

	@Nonnull
	@Properties.DefaultValue("New registration")
	String invitedUserRegisteredTitle();

	@Nonnull
	@Properties.DefaultValue("Contact accepted")
	String contactRequestAcceptedTitle();

	@Nonnull
	@Properties.DefaultValue("{0} accepted your contact request.")
	String contactRequestAcceptedText(String who);

	@Nonnull
	@Properties.DefaultValue("Removal from chat")
	String removedFromConversationTitle();

	/**
	 * who fills {0} and chat fills {1} inside escaped quotes, so ("Sam", "Team") yields: Sam
	 * removed you from the chat "Team".
	 */
	@Nonnull
	@Properties.DefaultValue("{0} removed you from the chat \"{1}\".")
	String removedFromConversationText(String who, String chat);

	@Nonnull
	@Properties.DefaultValue("New task")
	String taskAssignedTitle();

	@Nonnull
	@Properties.DefaultValue("{0} assigned the task \"{1}\" to you.")
	String taskAssignedText(String who, String task);

	/**
	 * This title has the same default text as driveShareAccessGrantTitle, but its separate key
	 * lets translations tell task-list access apart from share access.
	 */
	@Nonnull
	@Properties.DefaultValue("New access authorization")
	String addedToTaskListTitle();

	@Nonnull
	@Properties.DefaultValue("{0} granted you access to the list \"{1}\".")
	String addedToTaskListText(String who, String list);

	@Nonnull
	@Properties.DefaultValue("{0} has deleted the chat \"{1}\".")
	String conversationDeletedText(String who, String chat);

	@Nonnull
	@Properties.DefaultValue("Chat deleted")
	String conversationDeletedTitle();

	@Nonnull
	@Properties.DefaultValue("{0} has requested access to the share \"{1}\".")
	String driveShareAccessRequestText(String who, String drive);

	@Nonnull
	@Properties.DefaultValue("Share access request")
	String driveShareAccessRequestTitle();

	@Nonnull
	@Properties.DefaultValue("{0} granted you access to the share \"{1}\".")
	String driveShareAccessGrantText(String who, String drive);

	@Nonnull
	@Properties.DefaultValue("New access authorization")
	String driveShareAccessGrantTitle();

	/**
	 * The default texts of this method and the next differ only in plural versus singular: one
	 * headline fits a mail with several notifications, the other a mail with exactly one.
	 */
	@Nonnull
	@Properties.DefaultValue("These notifications are waiting for you:")
	String notificationMailHeadlineMultipleNotifications();

	@Nonnull
	@Properties.DefaultValue("This notification is waiting for you:")
	String notificationMailHeadlineSingleNotifications();

	/**
	 * fullname fills the part after the separator, so "A. User" gives "New notifications | A.
	 * User".
	 */
	@Nonnull
	@Properties.DefaultValue("New notifications | {0}")
	String notificationMailSubject(String fullname);

	/**
	 * Fallback label shown in place of the name of an app that no longer exists.
	 */
	@Nonnull
	@Properties.DefaultValue("App no longer available")
	String notificationMailUnknownAppName();

	@Nonnull
	@Properties.DefaultValue("Show my notifications")
	String notificationMailButtonText();

	/**
	 * Unlike the other titles, this one takes a parameter: filename fills {0}.
	 */
	@Nonnull
	@Properties.DefaultValue("New comment on the file \"{0}\"")
	String newCommentOnSubscribedDocumentTitle(String filename);

	@Nonnull
	@Properties.DefaultValue("{0} commented on the file \"{1}\".")
	String newCommentOnSubscribedDocumentText(String who, String filename);

	@Nonnull
	@Properties.DefaultValue("Registered successfully.")
	String personRegisteredTitle();

	@Nonnull
	@Properties.DefaultValue("{0} has just registered successfully.")
	String personRegisteredText(String who);
}
