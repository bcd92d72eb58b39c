/*
 * Manages raw editors, one per entity and raw editor component type, and their versions, serving
 * both as the raw editor service and as an entity module handler. Reads and writes go to the DAO,
 * and saving a version stamps it with the clock's time and posts an event on the event bus. create
 * makes any missing editors for new entities in bulk. getModuleData also creates an editor when
 * one is missing and returns the current text with the actions the caller may perform on it.
 */
package de.braretix.onx.raweditor.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.events.RawEditorVersionCreatedEvent;
import de.braretix.onx.raweditor.business.RawEditorModuleHandler;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.integration.persistence.RawEditorDAO;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link RawEditorService} and {@link RawEditorModuleHandler} over the
 * {@link RawEditorDAO}: every entity has one raw editor per raw editor component; each save adds a
 * version, the newest is the current one.
 */
@Service("rawEditorService")
@ParametersAreNonnullByDefault
public class RawEditorServiceImpl implements RawEditorService, RawEditorModuleHandler {

    /** The actions on raw editors reported to the clients. */
    private static final ImmutableSet<StaticAction> RAW_EDITOR_ACTIONS = ImmutableSet.of(StaticAction.RAWEDITOR_READ,
            StaticAction.RAWEDITOR_WRITE);

    @Autowired
    private RawEditorDAO _rawEditorDAO;

    @Autowired
    private JCEventBus _eventBus;

    /**
     * Source of the create date stamped on each saved version.
     */
    @Autowired
    private Clock _clock;

    @Override
    public ImmutableMap<RawEditorId, DBRawEditorVersion> getCurrentVersionsByIds(final Set<RawEditorId> ids) {
        return _rawEditorDAO.getCurrentVersionsByIds(ids);
    }

    /**
     * Stores the version and tells the others (entity modify date, anchors); a version replacing a
     * stored one is an update, the first version of an editor (loaded without a date) is not.
     */
    @Override
    public void insertVersion(final DBRawEditorVersion version) {
        // Must be read before the date is overwritten on the next line; reading it afterwards
        // would mark every save as an update.
        final boolean update = version.getCreateDate() != null;
        // The passed object itself is changed, so the caller sees the new create date after the
        // call.
        version.setCreateDate(_clock.nowDate());
        _rawEditorDAO.insertVersion(version);
        // Posted only after the insert returns, so listeners run with the new version already
        // stored.
        _eventBus.post(new RawEditorVersionCreatedEvent(version.getParentId(), version.getEditorType(), update));
    }

    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {
        // toSet removes duplicate entities, so each one gets at most one insert below.
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(entities).transform(DBEntity::getId).toSet();
        // A single lookup covers all entities; only those missing from the map get an editor, so
        // calling create again for the same entities inserts nothing new.
        final ImmutableMap<EntityId, RawEditorId> existing = _rawEditorDAO.getRawEditorIdsByParentIds(entityIds,
                componentType);
        for (final EntityId entityId : entityIds) {
            if (!existing.containsKey(entityId)) {
                _rawEditorDAO.insertRawEditor(entityId, componentType);
            }
        }
    }

    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) {
        final EntityId entityId = entity.getId();
        RawEditorId rawEditorId = _rawEditorDAO.getRawEditorIdsByParentIds(ImmutableSet.of(entityId), componentType)
                .get(entityId);
        if (rawEditorId == null) {
            // entities that got the module later have no raw editor yet
            rawEditorId = _rawEditorDAO.insertRawEditor(entityId, componentType);
        }
        // Falls back to an empty version when the editor has no stored version, so current is
        // never null here.
        final DBRawEditorVersion current = getCurrentVersion(rawEditorId, entityId, componentType);
        final RawEditorVersion result = new RawEditorVersion();
        result.setRawEditorId(rawEditorId);
        result.setParentId(entityId);
        result.setEditorType(componentType);
        result.setText(current.getText());
        // Authorization is checked against an item built from the current version, which may be
        // the empty fallback; only the read and write actions are asked for.
        result.setMay(ImmutableSet.<Action> copyOf(authorizationContext.may(new RawEditorItem(current),
                RAW_EDITOR_ACTIONS)));
        return result;
    }

    @Nonnull
    private DBRawEditorVersion getCurrentVersion(final RawEditorId rawEditorId, final EntityId entityId,
            final ComponentType componentType) {
        final DBRawEditorVersion current = _rawEditorDAO.getCurrentVersionsByIds(ImmutableSet.of(rawEditorId))
                .get(rawEditorId);
        if (current != null) {
            return current;
        }
        // The fallback sets no create date here; insertVersion counts a version without a create
        // date as the editor's first version, not an update.
        final DBRawEditorVersion empty = new DBRawEditorVersion();
        empty.setRawEditorId(rawEditorId);
        empty.setParentId(entityId);
        empty.setEditorType(componentType);
        empty.setText("");
        return empty;
    }
}
