/*
 * Double-dispatch target for UpdateEvent: each event subclass's accept calls its matching method
 * here, so a processor gets a typed result per event without instanceof checks. Adding a method
 * here makes every implementation handle the new event before it compiles.
 */
package de.braretix.onx.events;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Visitor over all {@link UpdateEvent} types.
 *
 * @param <R> result type
 */
@ParametersAreNonnullByDefault
public interface UpdateEventVisitor<R> {

    R visitEntity(EntityUpdateEvent event);

    R visitPerson(PersonUpdateEvent event);

    R visitProfileVisibilities(ProfileVisibilitiesUpdateEvent event);

    R visitEntityMember(EntityMemberUpdateEvent event);

    R visitEntityAdmin(EntityAdminUpdateEvent event);

    R visitEntityParent(EntityParentUpdateEvent event);

    R visitEntityName(EntityNameUpdateEvent event);

    R visitEntityVisibilities(EntityVisibilitiesUpdateEvent event);

    /**
     * Takes MicroblogUpdateEvent even though the method name says workstream.
     */
    R visitWorkstream(MicroblogUpdateEvent event);

    R visitContact(ContactUpdateEvent event);

    R visitEntityVersionPublished(EntityVersionPublishedUpdateEvent event);

    R visitEntityVersionArchived(EntityVersionArchivedUpdateEvent event);

    R visitCommentParentUpdate(CommentParentUpdateEvent event);

    R visitSubscriberUpdate(SubscriberUpdateEvent event);

    R visitEntityVersionStatusUpdated(EntityVersionStatusUpdatedEvent event);

    R visitEntityModifyDate(EntityUpdateModifyDateEvent event);

    R visitPersonModifyDate(PersonModifyDateUpdateEvent event);
}
