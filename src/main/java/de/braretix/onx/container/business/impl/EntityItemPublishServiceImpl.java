/*
 * Publishes an item for each entity, carrying its name, its admin and a published flag taken from
 * the draft status of its entity type. Single entities are published when event bus subscriptions
 * see an entity created or renamed. A full refill publishes every entity from the DAO within one
 * producer refill state, run once as a version update process or called directly. A volatile flag
 * blocks a second refill while one is running.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityItemPublishService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemPublishService;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityItemPublishServiceImpl implements ServerEventHandler, JucoServerVersionUpdateProcessor, EntityItemPublishService
{
  private final ItemPublishService _itemPublishService;
  private final EntityVersionService _entityVersionService;
  private final EntityDAO _entityDAO;
  /**
   * Set while a full refill runs; publishAllEntities and preconditionsMet both read it to refuse
   * starting another run.
   */
  private volatile boolean _running = false;

  private final EntityAdministrationWorkflowService _entityAdministrationWorkflowService;

  @Autowired
  public EntityItemPublishServiceImpl(final ItemPublishService itemPublishService,
                                      final EntityVersionService entityVersionService,
                                      final EntityDAO entityDAO,
                                      final EntityAdministrationWorkflowService entityAdministrationWorkflowService)
  {
    _itemPublishService = itemPublishService;
    _entityVersionService = entityVersionService;
    _entityDAO = entityDAO;
    _entityAdministrationWorkflowService = entityAdministrationWorkflowService;
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityCreated(final EntityCreatedEvent event)
  {
    publish(event.getEntityId(), event.getName(), event.getEntityType(), this::draftStatus, event.getPersonId());
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityNameUpdated(final EntityNameUpdatedEvent event)
  {
    // The current admin of the entity is looked up; when there is none, the item is published with
    // a null admin.
    EntityMember adminMembership = _entityAdministrationWorkflowService.getAdmin(event.getEntityId());
    publish(event.getEntityId(), event.getEntityName(), event.getEntityType(), this::draftStatus, adminMembership != null ? adminMembership.getPersonId() : null);
  }

  /**
   * The published flag comes from the draft status that the given function returns for the entity
   * type, so callers can pass either a direct lookup or a cached one.
   */
  private void publish(EntityId entityId, String name, EntityType entityType, Function<EntityType, EntityStatus> draftStatusFunction, @Nullable PersonId admin)
  {
    _itemPublishService.publishItem(entityId, name, draftStatusFunction.apply(entityType).isPublished(), admin);
  }

  @Nonnull
  private EntityStatus draftStatus(final EntityType entityType)
  {
    return _entityVersionService.draftStatus(entityType);
  }

  @Override
  public void publishAllEntities()
  {
    // Fails fast if a refill is already running or the producer is not ready, before any refill
    // state is opened.
    if (_running)
    {
      throw new ServiceException("a entity publish process is already running!");
    }
    if (!_itemPublishService.isReady())
    {
      throw new ServiceException("producer is not ready!");
    }
    _running = true;
    // try-with-resources closes the refill state whether the run succeeds or throws, and the
    // finally block then clears the running flag.
    try (final KafkaCleaningProducerState<String> state = _itemPublishService.beginRefill())
    {
      final Map<EntityType, EntityStatus> cache = new HashMap<>();
      // Caches the draft status per entity type, so the version service is asked once per type
      // instead of once per entity.
      final Function<EntityType, EntityStatus> typeToStatus = entityType -> cache.computeIfAbsent(entityType, this::draftStatus);
      _entityDAO.forAllEntities((entityId, name, entityType, admin) -> {
        publish(entityId, name, entityType, typeToStatus, admin);
      });
      // The refill is finished with a predicate that matches keys of type ENTITY; if iteration
      // throws first, this step is never reached.
      state.finishRefill(key -> _itemPublishService.keyHasType(key, ItemType.ENTITY));
    }
    finally
    {
      _running = false;
    }
  }

  @Override
  public JucoVersionUpdateProcess getProcessType()
  {
    return JucoVersionUpdateProcess.PUBLISH_ENTITY_ITEMS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour()
  {
    // Runs this refill once, on the primary node, for the version string given here.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "10.0.0");
  }

  @Override
  public boolean preconditionsMet()
  {
    // Mirrors the two guards of publishAllEntities, so process is only started when those checks
    // would pass.
    return !_running && _itemPublishService.isReady();
  }

  @Override
  public void process()
  {
    publishAllEntities();
  }
}
