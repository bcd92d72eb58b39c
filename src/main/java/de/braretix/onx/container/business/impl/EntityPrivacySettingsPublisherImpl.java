/*
 * Keeps Drive's per-entity privacy data in step with entity events from the event bus. Most
 * handlers reduce an event to a set of entity ids and pass it to send, which asks
 * EntityPermissionService once for the whole set and then sends one expression map per entity
 * through ItemPrivacyProducer. Deletions go straight to sendDelete. republishAllEntities replays
 * every activated entity type in batches of PARTITION_SIZE, and also republishes workstream post
 * visibilities for each batch.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityPermissionService;
import de.braretix.onx.container.business.EntityPrivacySettingsPublisher;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityComponentPositionsChangedEvent;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedEvent;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.business.events.EntityVersionUpdateEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.drive.business.DriveAction;
import de.braretix.onx.drive.business.ItemPrivacyProducer;
import de.braretix.onx.workstream.business.WorkstreamMessageVisibilityPublisher;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityPrivacySettingsPublisherImpl implements EntityPrivacySettingsPublisher, ServerEventHandler {

	static final ImmutableSet<DriveAction> ALL_DRIVE_ACTIONS = ImmutableSet.copyOf(DriveAction.values());
	/**
	 * Bounds how many entities one bulk permission computation covers during a full republish.
	 */
	private static final int PARTITION_SIZE = 100;

	private final EntityChildrenService _entityChildrenService;
	private final EntityConfigService _entityConfigService;
	private final EntityService _entityService;
	private final ItemPrivacyProducer _itemPrivacyProducer;
	private final WorkstreamMessageVisibilityPublisher _workstreamMessageVisibilityPublisher;
	private final EntityPermissionService _entityPermissionsService;

	@Autowired
	public EntityPrivacySettingsPublisherImpl(
			@Nonnull final ItemPrivacyProducer itemPrivacyProducer, //
			@Nonnull final EntityChildrenService entityChildrenService, //
			@Nonnull final EntityConfigService entityConfigService, //
			@Nonnull final EntityService entityService, //
			@Nonnull final WorkstreamMessageVisibilityPublisher workstreamMessageVisibilityPublisher, //
			@Nonnull final EntityPermissionService entityPermissionsService) {
		_itemPrivacyProducer = itemPrivacyProducer;
		_entityChildrenService = entityChildrenService;
		_entityConfigService = entityConfigService;
		_entityService = entityService;
		_workstreamMessageVisibilityPublisher = workstreamMessageVisibilityPublisher;
		_entityPermissionsService = entityPermissionsService;
	}

	/**
	 * Returns early when the producer is not ready or the set is empty, which skips the bulk
	 * expression load. One function is built per set, so expressions and parent lookups are loaded
	 * once, not per entity.
	 */
	private void send(final Set<EntityId> entityIds) {
		if (!_itemPrivacyProducer.isReady() || entityIds.isEmpty()) {
			return;
		}

		final Function<EntityId, ImmutableMap<DriveAction, BoolExpr>> expressionsForEntity = _entityPermissionsService
				.expressionsForEntityFunction(entityIds, ALL_DRIVE_ACTIONS);

		for (final EntityId id : entityIds) {
			_itemPrivacyProducer.send(id, expressionsForEntity.apply(id));
		}
	}

	@AllowConcurrentEvents
	@Subscribe
	public void onEntityParentsChanged(final EntityParentsChangedEvent e) {
		if (_itemPrivacyProducer.isReady()) {
			final ImmutableSet.Builder<EntityId> toUpdate = ImmutableSet.builder();
			if (e.isAdminInheritanceChanged()) {
				toUpdate.addAll(_entityChildrenService
						.getAdminInheritedEntityChildrenByParentIds(ImmutableSet.of(e.getEntityId())).values());
			}
			if (e.isAdminInheritanceChanged() || e.isMemberInheritanceChanged()) {
				toUpdate.add(e.getEntityId());
				toUpdate.addAll(_entityChildrenService
						.getMemberInheritedEntityChildrenByParentIds(ImmutableSet.of(e.getEntityId())).values());
			}
			send(toUpdate.build());
		}
	}

	@AllowConcurrentEvents
	@Subscribe
	public void onComponentSettingsChanged(final EntityComponentPositionsChangedEvent e) {
		send(ImmutableSet.of(e.getEntityId()));
	}

	@AllowConcurrentEvents
	@Subscribe
	public void onPrivacySettingsChanged(final EntityPrivacyChangedEvent e) {
		if (e.getChangedPrivacies().contains(DBPrivacyType.VISIBILITY)
				|| e.getChangedPrivacies().contains(DBPrivacyType.ENTITY_EDIT)) {
			send(ImmutableSet.of(e.getEntityId()));
		}
	}

	@AllowConcurrentEvents
	@Subscribe
	public void onEntityCreated(final EntityCreatedEvent e) {
		send(ImmutableSet.of(e.getEntityId()));
	}

	@AllowConcurrentEvents
	@Subscribe
	public void onEntityVersionUpdateEvent(final EntityVersionUpdateEvent e) {
		// The entity is taken from the updated version rather than from the event itself.
		send(ImmutableSet.of(e.getVersion().getEntityId()));
	}

	@AllowConcurrentEvents
	@Subscribe
	public void onItemDeleted(final ItemDeletedEvent e) {
		final GlobalId itemId = e.getItemId();
		// Deletions of non-entity items are ignored. Unlike send, this path does not check isReady
		// before calling the producer.
		if (itemId instanceof EntityId) {
			_itemPrivacyProducer.sendDelete(itemId);
		}
	}

	@Override
	public void republishAllEntities() {
		// The work runs as a callback handed to the producer's republish. ids is copied into a set
		// per batch, so each batch of up to 100 is sent and its workstream visibilities published
		// before the next one starts. Because send checks readiness, a producer that is not ready
		// still gets the workstream publish but no privacy data.
		_itemPrivacyProducer.republish(() -> {
			for (final EntityType t : _entityConfigService.getOrderedActivatedEntityTypes()) {
				for (final List<EntityId> ids : Iterables.partition(_entityService.getEntityIdsByType(t),
						PARTITION_SIZE)) {
					final ImmutableSet<EntityId> entityIds = ImmutableSet.copyOf(ids);
					send(entityIds);
					_workstreamMessageVisibilityPublisher.publishVisibilitiesForPublishedPosts(entityIds);
				}
			}
		});
	}
}
