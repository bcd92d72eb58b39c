/*
 * Imports parent links for LDAP-imported entities. The parent ids of every model are read once
 * through the LDAP value extractor. Each entity's current links are then compared with those
 * parents: unchanged ones are skipped, ones whose new parents would create a cycle are set aside,
 * and the rest are rewritten and recorded in the event collector. Set-aside models are retried in
 * further passes while the previous pass updated something. At the end an entity update event and
 * a parent update event are queued for every entity that changed. The services are field-injected,
 * and the extractor is a required setter property checked in afterPropertiesSet.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityParentsChangedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.events.EntityParentUpdateEvent;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.migration.business.EntityParentImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.EntityImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPEntityImportModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class EntityParentImportPostProcessorImpl implements EntityParentImportPostProcessor, InitializingBean {

  /**
   * This shares the person import log, so entity-parent messages appear in the same log as person
   * imports.
   */
  private static final Logger IMPORT_LOG = PersonImportService.IMPORT_LOG;

  // maximum number of passes; imports rejected because of recursions are retried as long as the previous pass
  // updated at least one entity
  private static final int MAX_IMPORT_RETRY_TIMES = 3;

  @Autowired
  private EntityReadWriteDataService _entityReadWriteDataService;
  @Autowired
  private EntityService _entityService;

  /**
   * This is required: afterPropertiesSet fails bean creation when it is unset, and
   * determineParents uses it for every model.
   */
  private LDAPValueExtractor<EntityId> _parentIdsValueExtractor;

  public void setParentIdsValueExtractor(@Nonnull final LDAPValueExtractor<EntityId> parentIdsValueExtractor) {
    _parentIdsValueExtractor = parentIdsValueExtractor;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_parentIdsValueExtractor, "Property 'parentIdsValueExtractor' is required.");

  }

  @Override
  public void init() {
  }

  @Override
  public void shutdown() {
  }

  @Override
  public void process(final List<? extends LDAPEntityImportModel<String>> importModels, final ImportUpdateEventCollector updateEventCollector) {
    IMPORT_LOG.info("Start importing entity parents");

    // This collects the successes of all passes, since each ImportResult only holds one pass.
    final List<LDAPEntityImportModel<String>> allSuccessfullyImportModels = new ArrayList<LDAPEntityImportModel<String>>(importModels.size());

    // Parents are computed once from the full input and reused by the retries, so a retried model
    // is checked against the same target parents.
    final ImmutableSetMultimap<EntityId, EntityId> parents = determineParents(importModels);

    ImportResult importResult = importEntityParents(importModels, parents, updateEventCollector);
    allSuccessfullyImportModels.addAll(importResult.getImportedModels());
    // The first pass runs above, and the loop runs at most for i = 1 and i = 2, giving at most 3
    // passes. The loop stops early when nothing was rejected or when the previous pass updated
    // nothing. A retry can succeed because an update in one pass may change the links that made
    // another entity's recursion check fail.
    for (int i = 1; i < MAX_IMPORT_RETRY_TIMES && !importResult.getInvalidImports().isEmpty() && !importResult.getImportedModels().isEmpty(); i++) {
      importResult = importEntityParents(importResult.getInvalidImports(), parents, updateEventCollector);
      allSuccessfullyImportModels.addAll(importResult.getImportedModels());
    }

    // The set removes duplicate entity ids, and the events are queued only after all passes so
    // each changed entity gets one update event and one parent update event.
    final ImmutableSet<EntityId> entitiesToUpdate = ImmutableSet
        .<EntityId> copyOf(Iterables.transform(allSuccessfullyImportModels, EntityImportModel.TO_ENTITY_ID));
    updateEventCollector.addUpdateEvents(Iterables.transform(entitiesToUpdate, EntityUpdateEvent.FROM_ENTITY_ID));
    updateEventCollector.addUpdateEvents(Iterables.transform(entitiesToUpdate, EntityParentUpdateEvent.TO_ENTITY_PARENT_UPDATE_EVENT));

    IMPORT_LOG.info("The following entity parents have been imported successfully:\n{}", createLogOutput(allSuccessfullyImportModels));
    // This holds only the last pass's rejections, i.e. the models still refused after all retries.
    final List<LDAPEntityImportModel<String>> invalid = importResult.getInvalidImports();
    if (!invalid.isEmpty()) {
      IMPORT_LOG.warn("Failed to import parents for following entities because defined parents cause recursions:\n{}", createLogOutput(invalid));
    }

    IMPORT_LOG.info("Importing entity parents done");
  }

  @Nonnull
  private ImmutableSetMultimap<EntityId, EntityId> determineParents(@Nonnull final List<? extends LDAPEntityImportModel<String>> importModels) {

    // The multimap drops duplicate parent ids. An entity whose extractor returns no parents gets
    // no key, so the later get yields an empty set, which means its existing parent links are
    // cleared.
    final ImmutableSetMultimap.Builder<EntityId, EntityId> builder = ImmutableSetMultimap.builder();
    for (final LDAPEntityImportModel<String> importModel : importModels) {
      final ImmutableSet<EntityId> parentIds = _parentIdsValueExtractor.getValues(importModel.getAttributes());
      builder.putAll(importModel.getEntity().getEntityId(), parentIds);
    }
    return builder.build();
  }

  private String createLogOutput(@Nonnull final List<LDAPEntityImportModel<String>> importModels) {
    final StringBuilder sb = new StringBuilder();
    for (final LDAPEntityImportModel<String> importModel : importModels) {
      sb.append("Entity (").append(importModel.getExternalId()).append(") with entity id: ").append(importModel.getEntity().getEntityId()).append("\n");
    }
    return sb.toString();
  }

  @Nonnull
  private ImportResult importEntityParents(@Nonnull final List<? extends LDAPEntityImportModel<String>> importModels,
      @Nonnull final ImmutableSetMultimap<EntityId, EntityId> parents, @Nonnull final ImportUpdateEventCollector updateEventCollector) {

    final List<LDAPEntityImportModel<String>> invalidImports = new ArrayList<LDAPEntityImportModel<String>>(importModels.size());
    final List<LDAPEntityImportModel<String>> successfullyImports = new ArrayList<LDAPEntityImportModel<String>>(importModels.size());
    for (final LDAPEntityImportModel<String> importModel : importModels) {
      final String externalId = importModel.getExternalId();
      // A model without an external id lands in neither list, so it is never retried and gets no
      // update event.
      if (externalId == null) {
        // model without id cannot be imported
        IMPORT_LOG.error("Import model without Id. Illegal State. ImportModel will be skipped");
        continue;
      }

      final EntityId entityId = importModel.getEntity().getEntityId();
      final DBEntity entity = _entityService.getById(entityId);
      // A missing entity is only logged; the model is neither retried nor counted as imported.
      if (entity != null) {
        final ImmutableSet<EntityId> newParents = parents.get(entityId);
        final ParentCheckStatus status = checkParents(entity, newParents);
        switch (status) {
        // Unchanged entities are not counted as successes, so they produce no update events.
        case NO_NEED_TO_UDATE:
          // do nothing
          break;
        case INVALID_FOR_UPDATE:
          invalidImports.add(importModel);
          break;
        case VALID_FOR_UPDATE:
          // A failed write is only logged inside updateEntityParents; the model is dropped rather
          // than retried, because it enters neither list.
          if (updateEntityParents(externalId, entity, newParents, updateEventCollector)) {
            successfullyImports.add(importModel);
          }
          break;
        }
      } else {
        IMPORT_LOG.warn("No entity found for import model with externalId " + importModel.getExternalId() + " and entityId " + entityId
            + ". Parents will not imported for this entity.");
      }
    }
    return new ImportResult(invalidImports, successfullyImports);
  }

  private boolean updateEntityParents(@Nonnull final String externalId, @Nonnull final DBEntity entity, @Nonnull final ImmutableSet<EntityId> newParents,
      ImportUpdateEventCollector updateEventCollector) {
    try {
      // Each parent becomes a link with both flags false, and setLinkedEntities replaces the whole
      // link list, so parents not returned by the extractor are removed.
      final ArrayList<DBEntityLink> parents = new ArrayList<DBEntityLink>(newParents.size());
      final Iterator<EntityId> iterator = newParents.iterator();
      while (iterator.hasNext()) {
        final EntityId parentId = iterator.next();
        parents.add(new DBEntityLink(parentId, false, false));
      }
      entity.setLinkedEntities(parents);
      _entityReadWriteDataService.updateEntity(entity);
      // The flag reports whether any parent remains after the update, so clearing all parents
      // sends false.
      updateEventCollector.add(new EntityParentsChangedEvent(entity.getId(), !newParents.isEmpty(), false, false));
      return true;
    } catch (final RuntimeException e) {
      IMPORT_LOG.error("Couldn't update parents of entity with entityId:" + entity.getId() + " and externalId " + externalId, e);
      return false;
    }
  }

  /**
   * This holds the outcome of a single pass: models rejected for recursion and models whose links
   * were written.
   */
  private static class ImportResult {

    private final List<LDAPEntityImportModel<String>> _invalidImports;
    private final List<LDAPEntityImportModel<String>> _importedModels;

    public ImportResult(@Nonnull final List<LDAPEntityImportModel<String>> invalidImports, @Nonnull final List<LDAPEntityImportModel<String>> importedModels) {
      _invalidImports = invalidImports;
      _importedModels = importedModels;
    }

    public List<LDAPEntityImportModel<String>> getInvalidImports() {
      return _invalidImports;
    }

    public List<LDAPEntityImportModel<String>> getImportedModels() {
      return _importedModels;
    }

  }

  @Override
  public ParentCheckStatus checkParents(final DBEntity entity, final Set<EntityId> newParents) {
    // Equal sizes plus containsAll means the two sets are equal. For example, old {A,B} and new
    // {B,A} needs no update. New {A} only removes a link and is valid without a search, since
    // removing a parent cannot create a cycle. New {A,C} adds C and triggers the cycle check.
    final Set<EntityId> oldParents = entity.getLinkedEntityIds();
    if (newParents.size() == oldParents.size() && newParents.containsAll(oldParents)) {
      return ParentCheckStatus.NO_NEED_TO_UDATE;
    } else {
      final Set<EntityId> newAddedParents = new HashSet<EntityId>(newParents);
      newAddedParents.removeAll(oldParents);
      if (newAddedParents.isEmpty()) {
        return ParentCheckStatus.VALID_FOR_UPDATE;
      } else {
        // a new parent must not have this entity among its own ancestors
        final RecursionCheckSearchPredicates recursionCheckSearchPredicates = new RecursionCheckSearchPredicates(entity.getId());
        // Every new parent is searched, including ones already linked, and the first hit rejects
        // the whole update.
        for (final EntityId newParentEntityId : newParents) {
          // A hit means this entity is already an ancestor of the proposed parent, so adding the
          // link would form a cycle.
          if (_entityService.searchParents(newParentEntityId, recursionCheckSearchPredicates).hasNext()) {
            return ParentCheckStatus.INVALID_FOR_UPDATE;
          }
        }
        return ParentCheckStatus.VALID_FOR_UPDATE;
      }
    }
  }

  /**
   * Both predicates match on the entity being updated. It is reported as a result when reached,
   * and the search does not expand past it, since finding it once is enough.
   */
  private final static class RecursionCheckSearchPredicates implements EntityService.SearchPredicates {

    private final EntityId _ownEntityId;

    private RecursionCheckSearchPredicates(@Nonnull final EntityId ownEntityId) {
      _ownEntityId = ownEntityId;
    }

    @Override
    public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
      return _ownEntityId.equals(e.getId());
    }

    @Override
    public boolean expand(final DBEntity e, final int depth, final EntityId childBefore) {
      return !_ownEntityId.equals(e.getId());
    }

  }
}
