package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityVersionPublishedStreamHandler;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityVersionPublishedStreamHandler}: the version is kept in the attributes
 * "VERSION_ID_KEY", "VERSION_KEY" (its version string) and "CHANGE_MESSAGE_KEY".
 */
@Service
public class EntityVersionPublishedStreamHandlerImpl extends AbstractEntityActivityStreamHandler<EntityVersionPublished>
        implements EntityVersionPublishedStreamHandler {

    static final String VERSION_ID_KEY = "VERSION_ID_KEY";
    static final String VERSION_KEY = "VERSION_KEY";
    static final String CHANGE_MESSAGE_KEY = "CHANGE_MESSAGE_KEY";

    @Autowired
    private EntityVersionService _entityVersionService;

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
        for (final EntityVersionId versionId : Iterables.filter(itemIds, EntityVersionId.class)) {
            result.put(VERSION_ID_KEY, versionId.asString());
        }
        return result.build();
    }

    @Override
    protected EntityVersionPublished create(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may, final DBEntity entity) {
        final ItemId storedId = ItemId.parseSafe(message.getAttribute(VERSION_ID_KEY));
        final EntityVersionId versionId = storedId instanceof EntityVersionId ? (EntityVersionId) storedId : null;
        final EntityVersion version = versionId != null ? _entityVersionService.getVersionById(versionId) : null;
        final EntityVersionPublished result = new EntityVersionPublished(message, author, may);
        result.setVersionId(versionId);
        result.setVersionString(message.getAttribute(VERSION_KEY));
        result.setChangeMessage(message.getAttribute(CHANGE_MESSAGE_KEY));
        if (version != null) {
            result.setVersion(new EntityVersionClientModel(version));
        }
        return result;
    }
}
