/*
 * Declares one no-argument method per UpdateEventType constant, each called from that constant's
 * accept, so implementing it forces a result for every type. The methods take no data, so the type
 * alone decides the result, for example which handler to use.
 */
package de.braretix.onx.events.shared.server.model;

/**
 * Visitor over the {@link UpdateEventType}s.
 *
 * @param <R> result type
 */
public interface UpdateEventTypeVisitor<R> {

    R visitEntityUpdated();

    R visitEntityVisibilities();

    R visitEntityParent();

    R visitEntityName();

    R visitEntityMember();

    R visitEntityAdmin();

    R visitEntityVersionPublished();

    R visitEntityVersionArchived();

    R visitEntityVersionStatusUpdated();

    R visitEntityModifyDateUpdated();

    R visitProfile();

    R visitProfileVisibilities();

    R visitProfileContact();

    R visitProfileMofifyDateUpdate();

    R visitWorkstream();

    R visitCommentParentUpdate();

    R visitSubscriberUpdate();

    R visitConversationCreate();

    R visitConversationUpdate();

    R visitConversationDelete();

    R visitChatMessageUpdate();
}
