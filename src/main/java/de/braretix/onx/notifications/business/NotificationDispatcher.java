/*
 * Declares how server events become notifications of the notification service. Each on-method
 * takes one event type, and most events have a companion method that takes the event's contents as
 * plain ids, names and sets and returns the built notification. Conversation removal and deletion
 * have only build methods, while some events, such as comment and posting updates, have only an
 * on-method. Parameters are non-null by default, so an absent value has to be passed as an empty
 * set or string.
 */
package de.braretix.onx.notifications.business;

import com.google.common.collect.ImmutableSet;
import de.braretix.notificationclient.model.Notification;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.business.events.CommentUpdatedEvent;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.events.DriveShareAccessGrantEvent;
import de.braretix.onx.container.business.events.DriveShareAccessRequestEvent;
import de.braretix.onx.container.business.events.EntityVersionDeclinedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionReviewRequestEvent;
import de.braretix.onx.container.business.events.EntityVersionWillGetArchivedEvent;
import de.braretix.onx.container.business.events.NewEntityJoinRequestEvent;
import de.braretix.onx.container.business.events.NewEntityMembershipInternalInvitationsEvent;
import de.braretix.onx.container.business.events.NewEntityRecommendationEvent;
import de.braretix.onx.container.business.events.PersonRegisteredEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.person.business.events.ContactRequestAcceptedEvent;
import de.braretix.onx.person.business.events.InvitedUserRegisteredEvent;
import de.braretix.onx.person.business.events.NewContactRequestEvent;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingUpdatedEvent;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Turns server events into notifications of the notification service; the generate methods build a
 * notification (null if there is nothing to send) without sending it.
 */
@ParametersAreNonnullByDefault
public interface NotificationDispatcher {

    void onNewEntityInternalInvitation(NewEntityMembershipInternalInvitationsEvent event);

    /**
     * Callers must check the result before passing it on; the annotation lets static analysis flag
     * a missing check.
     */
    @CheckForNull
    Notification generateEntityInternalInvitationNotification(PersonId inviterId, EntityId entityId, Set<PersonId> invitedPersons, String invitationMessage);

    void onContactRequest(NewContactRequestEvent event);

    @CheckForNull
    Notification generateContactRequestNotification(PersonId requesterId, PersonId friendId, String invitationMessage);

    void onInvitedUserRegistered(InvitedUserRegisteredEvent event);

    @CheckForNull
    Notification generateInvitedUserRegisteredNotification(PersonId invitedUserId, Set<PersonId> inviterIds);

    void onEntityVersionReviewRequest(EntityVersionReviewRequestEvent event);

    /**
     * Takes the loaded EntityVersion rather than its id, as do the other version build methods.
     */
    @CheckForNull
    Notification generateEntityVersionReviewRequestNotification(EntityVersion entityVersion, PersonId reviewerId);

    void onNewEntityJoinRequest(NewEntityJoinRequestEvent event);

    /**
     * Receivers must come as an ImmutableSet here, while the invitation, registration and share
     * request methods accept any Set.
     */
    @CheckForNull
    Notification generateEntityJoinRequestNotification(PersonId requestingUserId, EntityId entityId, ImmutableSet<PersonId> receiverIds);

    void onEntityVersionWillGetArchived(EntityVersionWillGetArchivedEvent event);

    /**
     * Takes one receiver per call, so a caller with several receivers builds one notification per
     * person.
     */
    @CheckForNull
    Notification generateEntityVersionWillGetArchivedNotification(PersonId receiverId, EntityVersion entityVersion, int numberOfDaysTillArchive);

    void onEntityVersionReleaseRequestAccepted(EntityVersionReleaseEvent event);

    @CheckForNull
    Notification generateEntityVersionReleaseRequestAcceptedNotification(EntityVersion entityVersion, PersonId reviewerId);

    void onContactRequestAccepted(ContactRequestAcceptedEvent event);

    @CheckForNull
    Notification generateContactRequestAcceptedNotification(PersonId acceptorId, PersonId requesterId);

    void onEntityVersionDeclined(EntityVersionDeclinedEvent event);

    @CheckForNull
    Notification generateEntityVersionDeclinedNotification(PersonId declinerId, EntityVersion entityVersion);

    void onDriveShareAccessRequest(DriveShareAccessRequestEvent event);

    /**
     * Both the share id and its name are passed, as in the grant method below, though the
     * parameter order differs.
     */
    @CheckForNull
    Notification generateDriveShareAccessRequestNotification(PersonId requestorId, DriveShareId driveShareId, String driveShareName, Set<PersonId> admins);

    void onDriveShareAccessGrant(DriveShareAccessGrantEvent event);

    @CheckForNull
    Notification generateDriveShareAccessGrantNotification(PersonId newMemberId, PersonId executorId, String shareName, DriveShareId shareId);

    /**
     * No on-method exists for this case, so it is reached only by calling it directly.
     */
    @CheckForNull
    Notification generateRemovedFromConversationNotification(PersonId removerId, Set<PersonId> removedPersonIds, String conversationTitle);

    /**
     * Same inputs as the removal method, except that the affected persons must be an ImmutableSet.
     */
    @CheckForNull
    Notification generateConversationDeletedNotification(PersonId deletingPersonId, ImmutableSet<PersonId> affectedPersonIds, String conversationTitle);

    void onNewEntityRecommendation(NewEntityRecommendationEvent event);

    /**
     * One receiver per call, whereas the invitation method takes a whole set of invited persons.
     */
    @CheckForNull
    Notification generateEntityRecommendationNotification(PersonId recommenderId, PersonId receiverId, EntityId entityId, String recommendationMessage);

    void onNewCommentEvent(CommentCreatedEvent event);

    /**
     * Unlike the id-based build methods, it takes the tenant and the acting person as a loaded
     * DBPerson, plus the persons given in addedMentionedPersons.
     */
    @CheckForNull
    Notification createMentionedInWorkstreamCommentNotification(TenantId tenantId, DBPerson actor, WorkstreamItem item, CommentId commentId, ImmutableSet<PersonId> addedMentionedPersons);

    /**
     * Same inputs as the comment variant, without a comment id.
     */
    @CheckForNull
    Notification createMentionedInMicroblogPostNotification(TenantId tenantId, DBPerson actor, WorkstreamItem item, ImmutableSet<PersonId> addedMentionedPersons);

    void onCommentUpdatedEvent(CommentUpdatedEvent event);

    /**
     * Publishing and updating postings, like comment updates, version publication and
     * registration, are declared only as event handlers here.
     */
    void onNewMicroblogPostingPublished(MicroblogPostingPublishedEvent event);

    void onMicroblogPostingUpdated(MicroblogPostingUpdatedEvent event);

    void onEntityVersionPublished(EntityVersionPublishedEvent e);

    void onPersonRegistered(PersonRegisteredEvent e);
}
