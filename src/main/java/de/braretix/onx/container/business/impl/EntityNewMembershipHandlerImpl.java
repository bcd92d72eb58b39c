/*
 * Turns a stored workstream message into an EntityNewMembership item for an entity's activity
 * stream, built from the message, the author's teaser and the allowed actions.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityNewMembershipHandler;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityNewMembershipHandler}: the author of the message is the new member.
 */
@Service
public class EntityNewMembershipHandlerImpl extends AbstractEntityActivityStreamHandler<EntityNewMembership>
        implements EntityNewMembershipHandler {

    @Override
    protected EntityNewMembership create(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may, final DBEntity entity) {
        // The allowed actions are passed through as given, so the item offers what the caller
        // computed.
        return new EntityNewMembership(message, author, may);
    }
}
