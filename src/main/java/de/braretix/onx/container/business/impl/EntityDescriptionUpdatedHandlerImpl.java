/*
 * Turns a stored workstream message into an EntityDescriptionUpdated model, built from the
 * message, its author's teaser and the allowed actions passed to the create hook of
 * AbstractEntityActivityStreamHandler.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityDescriptionUpdatedHandler;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityDescriptionUpdatedHandler}.
 */
@Service
public class EntityDescriptionUpdatedHandlerImpl extends AbstractEntityActivityStreamHandler<EntityDescriptionUpdated>
        implements EntityDescriptionUpdatedHandler {

    @Override
    protected EntityDescriptionUpdated create(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may, final DBEntity entity) {
        // The entity argument is ignored, so the model depends only on the message, the author and
        // the actions.
        return new EntityDescriptionUpdated(message, author, may);
    }
}
