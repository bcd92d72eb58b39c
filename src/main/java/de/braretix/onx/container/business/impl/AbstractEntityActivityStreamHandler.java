package de.braretix.onx.container.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.EntityActivityWorkstreamMessage;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the handlers of messages about an activity in an entity (the origin of the message).
 * Messages whose author or entity is gone are left out; the name and type of the entity are set
 * on every message.
 *
 * @param <T> the type of the messages
 */
public abstract class AbstractEntityActivityStreamHandler<T extends EntityActivityWorkstreamMessage>
        extends AbstractWorkstreamMessageHandler<T> {

    @Autowired
    private EntityService _entityService;

    /**
     * Creates the message from its stored form and the entity; null to leave the message out.
     */
    @CheckForNull
    protected abstract T create(@Nonnull DBWorkstreamMessage message, @Nonnull PersonTeaserModel author,
            @Nullable ImmutableSet<Action> may, @Nonnull DBEntity entity);

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        // the messages refer to their entity as origin only
        return ImmutableSetMultimap.of();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
        return true;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, T> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // This first pass gathers the entity origins so that all entities load in one call. The
        // messages are iterated twice, so the Iterable must yield the same elements again.
        // filter(EntityId.class) drops null and non-entity origins.
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(messages)
                .transform(DBWorkstreamMessage::getOriginItemId)
                .filter(EntityId.class)
                .toSet();
        // An empty id set skips the service call altogether.
        final Map<EntityId, DBEntity> entities = entityIds.isEmpty() ? ImmutableMap.<EntityId, DBEntity>of()
                : _entityService.getByIds(entityIds);
        final ImmutableMap.Builder<WorkstreamMessageId, T> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage m : messages) {
            final PersonTeaserModel author = personTeasers.get(m.getAuthorId().asPersonId());
            // Null when the origin is not an entity or the entity was not found; such messages are
            // skipped below.
            final DBEntity entity = entities.get(m.getOriginItemId());
            if (author == null || entity == null) {
                continue;
            }
            // The permissions lookup is never null; an absent key yields an empty set.
            final T message = create(m, author, workstreamPermissions.get(Optional.of(m.getId())), entity);
            if (message != null) {
                // Set after create, so these values override any name or type the subclass put on
                // the message.
                message.setEntityName(entity.getName());
                message.setEntityType(entity.getType());
                // Duplicate message ids make build fail.
                result.put(m.getId(), message);
            }
        }
        return result.build();
    }
}
