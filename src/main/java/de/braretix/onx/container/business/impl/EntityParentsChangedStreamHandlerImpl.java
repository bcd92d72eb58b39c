/*
 * Builds the EntityParentsChanged item for an entity's activity stream from a workstream message,
 * reading the new parent ids out of the message's NEW_PARENT_IDS attribute. Entries that do not
 * parse as a long are logged and dropped, so one bad entry does not stop the item from being
 * built.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityParentsChangedStreamHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityParentsChangedStreamHandler}: the new parents are stored as their
 * numeric ids, joined by commas, in the attribute "new_parent_ids".
 */
@Service
public class EntityParentsChangedStreamHandlerImpl extends AbstractEntityActivityStreamHandler<EntityParentsChanged>
        implements EntityParentsChangedStreamHandler {

    private static final Logger LOG = LoggerFactory.getLogger(EntityParentsChangedStreamHandlerImpl.class);

    static final String NEW_PARENT_IDS = "new_parent_ids";

    @Override
    protected EntityParentsChanged create(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may, final DBEntity entity) {
        final ImmutableSet.Builder<EntityId> parents = ImmutableSet.builder();
        // A missing attribute reads as the empty string and yields no parents. For "12, ,x,7" the
        // splitter trims each part and drops the empty one, giving "12", "x" and "7"; 12 and 7 are
        // added, and x is logged and skipped.
        for (final String id : Splitter.on(',').trimResults().omitEmptyStrings().split(message.getAttribute(NEW_PARENT_IDS, ""))) {
            try {
                // Values beyond the long range also throw NumberFormatException and are skipped;
                // the set builder keeps one copy of a repeated id, in first-seen order.
                parents.add(new EntityId(Long.parseLong(id)));
            } catch (final NumberFormatException e) {
                LOG.warn("ignoring invalid parent id {} in workstream message {}", id, message.getId());
            }
        }
        final EntityParentsChanged result = new EntityParentsChanged(message, author, may);
        result.setNewParents(parents.build());
        return result;
    }
}
