package de.braretix.onx.notifications.shared.model;

/**
 * The later constants drop the _NOTIFICATION suffix; code that handles these types has to use the
 * exact constant names.
 */
public enum NotificationType {
	/**
	 * A person received a request to become contact to another person.
	 * <p>
	 * The one who received this notification, has to accept or reject the
	 * contact request.
	 * </p>
	 * <p>
	 * {@link #CONTACT_REQUEST_ACCEPTED_NOTIFICATION}
	 * </p>
	 */
	CONTACT_REQUEST_NOTIFICATION,
	/**
	 * The person, who received the notification, accepted a contact request.
	 * <p>
	 * The original inviter will receive this notification.
	 * </p>
	 */
	CONTACT_REQUEST_ACCEPTED_NOTIFICATION,
	/**
	 * The person, who received the notification, sent an invitation to a non
	 * existing person.
	 * <p>
	 * After registration, this user gets a {@link #RECOMMENDATION_NOTIFICATION}
	 * and a {@link #CONTACT_REQUEST_ACCEPTED_NOTIFICATION} from the original
	 * inviter. However the user don't get a {@link #CONTACT_REQUEST_NOTIFICATION},
	 * because the original inviter has already send a contact request and gets
	 * therefore immediately an {@link #CONTACT_REQUEST_ACCEPTED_NOTIFICATION}.
	 * </p>
	 */
	INVITATION_NOTIFICATION,
	/**
	 * A person has recommended to be a contact to another person, who has
	 * registered.
	 */
	RECOMMENDATION_NOTIFICATION,
	/**
	 * The recipient of this notification need to decide to accept or deny the
	 * joining person request.
	 */
	JOIN_REQUEST_NOTIFICATION,
	/**
	 * The recipient of this notification need to decide to accept or deny a
	 * request for releasing an entity version.
	 */
	ENTITY_VERSION_RELEASE_REQUEST_NOTIFICATION,
	/**
	 * This notification is sent out, when a release entity version request was
	 * accepted.
	 */
	ENTITY_VERSION_RELEASE_ACCEPTED_NOTIFICATION,
	/**
	 * This notification is sent out, when a release entity version request was
	 * denied.
	 */
	ENTITY_VERSION_RELEASE_DENIED_NOTIFICATION,
	/**
	 * This notification is sent out, when a version of an entity will get archived.
	 */
	ENTITY_VERSION_WILL_GET_ARCHIVED,
	/**
	 * This notification is sent out, when a person was removed from a conversation.
	 */
	REMOVED_FROM_CONVERSATION,
	/**
	 * This notification is sent out, when a conversation was deleted.
	 */
	DELETED_CONVERSATION,
	/**
	 * This notification is sent out, if the user is added to a share.
	 */
	ADDED_TO_SHARE,
	/**
	 * This notification is sent out, if the user requested access to a share.
	 */
	REQUESTED_SHARE_ACCESS,
	/**
	 * A user invited by the recipient has registered.
	 */
	INVITED_USER_REGISTERED,
}
