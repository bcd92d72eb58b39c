/*
 * Turns a stored workstream message into an EntityCreated model, built from the message, its
 * author's teaser and the allowed actions handed to the create hook of
 * AbstractEntityActivityStreamHandler.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityCreatedStreamHandler;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityCreatedStreamHandler}.
 */
@Service
public class EntityCreatedStreamHandlerImpl extends AbstractEntityActivityStreamHandler<EntityCreated>
        implements EntityCreatedStreamHandler {

    @Override
    protected EntityCreated create(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may, final DBEntity entity) {
        // The entity argument is not used; the model depends only on the message, author and
        // actions.
        return new EntityCreated(message, author, may);
    }
}
