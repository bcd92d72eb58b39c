/*
 * Writes subscriptions of one subscription type for an import chunk, that is, which persons are
 * subscribed to which entities. process collects entity-to-person pairs from an optional data
 * provider and adds every imported person with an id to each default entity. importSubscriptions
 * then reads the persons' stored subscriptions of that type, loads the named entities, and
 * subscribes only persons not yet stored. In exclusive mode, stored subscriptions of those persons
 * that the chunk lacks are then set to unsubscribed. Touched persons and entities are reported as
 * update events after all writes. Subclasses pass the type and the initial exclusive flag.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract type that handles the abstract part of the subscription import. Subscription type determines the like type for a Subscription to
 * be added.
 *
 * @param <I>
 *           PersonImportModel type
 */
abstract class SubscriptionImportPostProcessor<I extends PersonImportModel<?>> implements ImportPostProcessor<I> {
   private final LikeReadDataService _likeReadService;
   private final LikeWriteDataService _likeWriteService;
   private final EntityService _entityService;
   private final MigrationSettings _migrationSettings;
   private final SubscriptionType _subscriptionType;
   /**
    * Sentinel provider that yields nothing; process compares against it by reference, so any
    * provider set through setImportDataProvider counts as configured.
    */
   private final SubscriptionImportDataProvider<I> _noopDataProvider = (importedData) -> ImmutableList.of();
   private SubscriptionImportDataProvider<I> _importDataProvider = _noopDataProvider;
   private ImmutableSet<EntityId> _defaultEntityIds = ImmutableSet.of();
   private ImmutableSet<EntityType> _entityTypesForSubscriptions = ImmutableSet.of();
   /**
    * When true, default entity ids from the migration settings for PASSIVE and RECOMMENDED are
    * added to the ids set through the setters.
    */
   private boolean _useMigrationSettingsDefaultEntityIds = true;
   /**
    * When true the import is not incremental: stored subscriptions of the imported persons that
    * the chunk does not contain are unsubscribed.
    */
   private boolean _exclusive;

   @Autowired
   @ParametersAreNonnullByDefault
   protected SubscriptionImportPostProcessor(final EntityService entityService, final LikeReadDataService likeReadService,
         final LikeWriteDataService likeWriteService, final MigrationSettings migrationSettings,
         final SubscriptionType subscriptionType, final boolean exclusive) {
      _entityService = entityService;
      _likeReadService = likeReadService;
      _likeWriteService = likeWriteService;
      _migrationSettings = migrationSettings;
      _subscriptionType = subscriptionType;
      _exclusive = exclusive;
   }

   public void setImportDataProvider(@Nonnull final SubscriptionImportDataProvider<I> importDataProvider) {
      _importDataProvider = importDataProvider;
   }

   public void setDefaultEntityId(@Nonnull final Long id) {
      setDefaultEntityIds(ImmutableList.of(id));
   }

   public void setDefaultEntityIds(@Nonnull final List<Long> ids) {
      // Replaces rather than extends any earlier default ids; duplicates collapse into the set.
      _defaultEntityIds = FluentIterable.from(ids).transform(EntityId.FROM_LONG).toSet();
   }

   public void setEntityTypesForSubscriptions(@Nonnull final List<String> entityTypesForSubscriptions) {
      // Names that EntityType.FROM_NAME maps to null are dropped. An empty set turns off the type
      // check in importSubscriptions. The same set is passed to the read of stored subscriptions.
      _entityTypesForSubscriptions =
            ImmutableSet.copyOf(Iterables.filter(Lists.transform(entityTypesForSubscriptions, EntityType.FROM_NAME), Predicates
                  .notNull()));
   }

   public void setExclusive(final boolean exclusive) {
      _exclusive = exclusive;
   }

   public void setUseMigrationSettingsDefaultEntityIds(final boolean useMigrationSettingsDefaultEntityIds) {
      _useMigrationSettingsDefaultEntityIds = useMigrationSettingsDefaultEntityIds;
   }

   @Override
   public void process(final List<? extends I> importModels, final ImportUpdateEventCollector importUpdateEventCollector) {
      final ImmutableSet<EntityId> configuredDefaultEntities = getConfiguredDefaultEntities();

      // Outside exclusive mode, a chunk with no provider and no default entities has nothing to
      // add, so it is skipped. In exclusive mode it still runs, and then every stored subscription
      // of this type that the read returns for the imported persons is unsubscribed.
      if (!_exclusive && _importDataProvider == _noopDataProvider && configuredDefaultEntities.isEmpty()) {
         return;
      }

      final SetMultimap<EntityId, PersonId> subscriptionsToImport = HashMultimap.create();

      try {
         final Iterable<SubscriptionImportModel> importedSubscriptions = _importDataProvider.getAdditionalImportDataFor(importModels);
         for (final SubscriptionImportModel subscription : importedSubscriptions) {
            // Pairs from all models are merged, and the set multimap drops duplicates.
            subscriptionsToImport.putAll(subscription.getSubscriptions());
         }

         final ImmutableSet<PersonId> importedPersonIds =
               importModels.stream().map(PersonImportModel.TO_PERSON_ID).filter(Objects::nonNull)
                     .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
         // Default entities {1, 2} and persons {p, q} add 1→p, 1→q, 2→p and 2→q.
         configuredDefaultEntities.forEach(entityId -> subscriptionsToImport.putAll(entityId, importedPersonIds));

         importSubscriptions(importUpdateEventCollector, subscriptionsToImport, importedPersonIds);
      } catch (final ImportException e) {
         // An ImportException from the try block ends subscription work for this chunk. It is
         // logged, not rethrown.
         PersonImportService.IMPORT_LOG.error(
               "Error occurred while importing subscriptions. Subscription import aborted for this chunk.", e);
      }
   }

   private ImmutableSet<EntityId> getConfiguredDefaultEntities() {
      if (!_useMigrationSettingsDefaultEntityIds) {
         return _defaultEntityIds;
      }

      switch (_subscriptionType) {
      case PASSIVE:
         // Ids {1} from the setters and {2} from the settings give {1, 2}. Types other than
         // PASSIVE and RECOMMENDED use only the setter ids.
         return Stream.concat(_defaultEntityIds.stream(), _migrationSettings.getImportPassiveSubscriptionDefaultEntityIds().stream())
               .collect(ImmutableSet.toImmutableSet());
      case RECOMMENDED:
         return Stream.concat(_defaultEntityIds.stream(), _migrationSettings.getImportRecommendedSubscriptionDefaultEntityIds().stream())
               .collect(ImmutableSet.toImmutableSet());
      default:
         return _defaultEntityIds;
      }
   }

   private void importSubscriptions(@Nonnull final ImportUpdateEventCollector importUpdateEventCollector,
         @Nonnull final SetMultimap<EntityId, PersonId> subscriptionsToImport,
         @Nonnull final ImmutableSet<PersonId> importedPersonIds) {
      // Created before any write, so it reads the state before this chunk; both the
      // new-subscription check and the exclusive pass rely on that snapshot.
      final ExistingSubscriptionsHandler existingSubscriptionsHandler =
            new ExistingSubscriptionsHandler(importedPersonIds, subscriptionsToImport);
      // Entities that do not exist are logged and left out of the loop, so their pairs are neither
      // written nor reported.
      final Map<EntityId, DBEntity> existingEntities = loadExistingEntities(subscriptionsToImport);
      final Set<PersonId> personsToUpdate = Sets.newHashSet();
      final Set<EntityId> entitiesToUpdate = Sets.newHashSet();
      for (final DBEntity entity : existingEntities.values()) {
         final EntityId entityId = entity.getId();
         try {
            // Entities of other types are skipped and logged, but only when a type filter is set.
            if (!CollectionUtil.isEmpty(_entityTypesForSubscriptions) && !_entityTypesForSubscriptions.contains(entity.getType())) {
               PersonImportService.IMPORT_LOG.info(String.format(
                     "Ignoring import of subscription for entity %1$s of type %2$s for person ids %3$s.", entityId, entity.getType()
                           .getName(), subscriptionsToImport.get(entityId)));
               continue;
            }

            // Only persons who are imported but not yet stored for this entity are written: import
            // {p, q} with stored {q} writes p.
            final Set<PersonId> newSubscriptionImported = existingSubscriptionsHandler.getNewSubscriptions(entityId);
            if (!newSubscriptionImported.isEmpty()) {
               PersonImportService.IMPORT_LOG.info("Importing subscription for entity {} of type {} for persons {}", entityId,
                     entity.getType(), newSubscriptionImported);

               // RECOMMENDED goes through setSubscriptionWhenTypeDiffers; every other type uses
               // setSubscriptionStateAndType with true as its last argument.
               if (_subscriptionType == SubscriptionType.RECOMMENDED) {
                  _likeWriteService.setSubscriptionWhenTypeDiffers(ImmutableSetMultimap.<EntityId, PersonId>builder()
                        .putAll(entityId, newSubscriptionImported).build(), SubscriptionState.SUBSCRIBED, _subscriptionType);
               } else {
                  _likeWriteService.setSubscriptionStateAndType(ImmutableSetMultimap.<EntityId, PersonId>builder()
                        .putAll(entityId, newSubscriptionImported).build(), SubscriptionState.SUBSCRIBED, _subscriptionType, true);
               }
               // All imported persons of the entity are reported, not only the newly written ones.
               personsToUpdate.addAll(subscriptionsToImport.get(entityId));
               entitiesToUpdate.add(entityId);
            }
         } catch (final DAOException e) {
            // A DAOException skips only this entity, and the loop goes on with the next one.
            PersonImportService.IMPORT_LOG.error(String.format(
                  "Could not add subscriptions to entity %1$s for person ids %2$s", entityId, subscriptionsToImport.get(entityId)), e);
         }
      }
      // Runs after the loop, so unsubscribed persons and entities join the same sets before the
      // events are built.
      existingSubscriptionsHandler.handleNotImportedSubscriptions(entitiesToUpdate, personsToUpdate);

      // Person events are built by turning each person id into a profile id; entity events come
      // straight from the entity ids.
      importUpdateEventCollector.addUpdateEvents(Iterables.transform(personsToUpdate, Functions
            .compose(PersonUpdateEvent.FROM_PROFILE_ID, PersonId.AS_PROFILE_ID)));
      importUpdateEventCollector.addUpdateEvents(Iterables.transform(entitiesToUpdate, EntityUpdateEvent.FROM_ENTITY_ID));
   }

   @Nonnull
   private Map<EntityId, DBEntity> loadExistingEntities(@Nonnull final SetMultimap<EntityId, PersonId> subscriptionsToImport) {
      final Set<EntityId> entityIds = subscriptionsToImport.keySet();
      final Map<EntityId, DBEntity> existingEntities = _entityService.getByIds(entityIds);
      // The requested ids that have no loaded entity.
      final Set<EntityId> notExistingEntities = Sets.difference(entityIds, existingEntities.keySet());
      if (!notExistingEntities.isEmpty()) {
         PersonImportService.IMPORT_LOG.error(String.format(
               "There are no entities with the following ids: %1$s. Could not add subscriptions.", notExistingEntities));
      }
      return existingEntities;
   }

   /**
    * Data provider for {@link SubscriptionImportModel}.
    *
    * @param <J>
    *           PersonImportModel type
    */
   interface SubscriptionImportDataProvider<J extends PersonImportModel<?>> extends
         ImportProcessor.ImportDataProvider<J, SubscriptionImportModel> {
   }

   /**
    * Helper for comparing imported subscriptions with the existing ones in the database. Determines the new subscriptions to import and,
    * for an exclusive import, unsubscribes the existing subscriptions that are not part of the import.
    */
   @ParametersAreNonnullByDefault
   private final class ExistingSubscriptionsHandler {
      private final Multimap<EntityId, PersonId> _subscriptionsFromDB;
      private final SetMultimap<EntityId, PersonId> _subscriptionsToImport;

      private ExistingSubscriptionsHandler(final ImmutableSet<PersonId> importedPersonIds,
            final SetMultimap<EntityId, PersonId> subscriptionsToImport) {
         _subscriptionsToImport = subscriptionsToImport;
         // Read once per chunk, filtered by the configured entity types, the imported person ids
         // and this processor's subscription type.
         _subscriptionsFromDB =
               _likeReadService.getSubscriptionsByEntityTypesAndPersonIds(_entityTypesForSubscriptions, importedPersonIds,
                     _subscriptionType);
      }

      /**
       * Returns the new subscriptions for the given {@link EntityId} that have to be imported
       */
      @Nonnull
      public Set<PersonId> getNewSubscriptions(final EntityId entityId) {
         // Returns a view of the entity's imported persons minus a copy of its stored persons.
         return Sets.difference(_subscriptionsToImport.get(entityId), Sets.newHashSet(_subscriptionsFromDB.get(entityId)));
      }

      /**
       * @return Returns the subscriptions that have to be delete for the given {@link EntityId}. Subscriptions to be deleted are all
       *         subscriptions contained in the database for the given {@link EntityId} but not contained in the import.
       */
      @Nonnull
      private Set<PersonId> getSubscriptionsToDelete(final EntityId entityId) {
         // For an entity with no imported pairs, the whole stored set is returned.
         return Sets.difference(Sets.newHashSet(_subscriptionsFromDB.get(entityId)), _subscriptionsToImport.get(entityId));
      }

      /**
       * If import is executed not incremenal (see {@link SubscriptionImportPostProcessor#setExclusive(boolean)}) the old subscriptions are
       * reset to unsubscribed.
       *
       * @param entitiesToUpdate
       *           the entities to update after import
       * @param personsToUpdate
       *           the persons to update after import
       */
      void handleNotImportedSubscriptions(final Set<EntityId> entitiesToUpdate, final Set<PersonId> personsToUpdate) {
         // Iterates the entities of the stored snapshot, not of the import, so entities the chunk
         // never names lose all their stored subscriptions. Removed rows get
         // SubscriptionType.DEFAULT and are counted for update events.
         if (_exclusive) {
            for (final EntityId entityId : _subscriptionsFromDB.keySet()) {
               final Set<PersonId> subscriptionsToDelete = getSubscriptionsToDelete(entityId);
               if (!CollectionUtil.isEmpty(subscriptionsToDelete)) {
                  _likeWriteService.setSubscriptionStateAndType(ImmutableSetMultimap.<EntityId, PersonId>builder()
                        .putAll(entityId, subscriptionsToDelete).build(), SubscriptionState.UNSUBSCRIBED, SubscriptionType.DEFAULT, true);
                  personsToUpdate.addAll(subscriptionsToDelete);
                  entitiesToUpdate.add(entityId);
               }
            }
         }
      }
   }
}
