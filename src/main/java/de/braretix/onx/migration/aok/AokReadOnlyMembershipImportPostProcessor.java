/*
 * Post-processing step for a chunk of imported persons that gives each person a read-only person
 * role and makes their MEMBER entity memberships match those a data provider supplies. process
 * collects person-to-entity pairs. saveRoles then handles one person at a time: it optionally
 * widens the entity set to children readable by a given role, and adds missing and removes extra
 * memberships in a transaction. updateEntityRoles fills two shared maps with each person's old and
 * new roles per entity, which process turns into one EntityMembershipChangedEvent per entity.
 */
package de.braretix.onx.migration.aok;

import static com.google.common.collect.ImmutableSet.copyOf;
import static com.google.common.collect.Iterables.concat;
import static com.google.common.collect.Maps.transformValues;
import static com.google.common.collect.Maps.uniqueIndex;
import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.integration.persistence.EntityChildrenDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.business.impl.MembershipImportModel;
import de.braretix.onx.migration.business.impl.MembershipImportPostProcessor;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.business.PersonRoleService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.Assert;

public class AokReadOnlyMembershipImportPostProcessor<I extends PersonImportModel<?>>
        implements ImportPostProcessor<I>, InitializingBean
{
    @Autowired
    private EntityMemberReadWriteDataService _entityMemberReadWriteDataService;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private PersonRoleService _personRoleService;

    @Autowired
    private AuthorizationContextProvider _authContextProvider;

    @Autowired
    private ItemService _itemService;

    @Autowired
    private EntityChildrenDAO _entityChildrenDAO;

    /**
     * Supplies the membership models for a chunk and is required; an ImportException from it makes
     * process skip the whole chunk.
     */
    private MembershipImportPostProcessor.MembershipImportDataProvider<I> _importDataProvider;

    /**
     * Required; resolved with PersonRole.valueOf on each process call.
     */
    private String _readOnlyRoleName;

    /**
     * Role that must be allowed to read an entity's details before a child entity's membership is
     * imported; used only when passing memberships to children is on.
     */
    private String _requiredRoleForChildEntityMemberships = "PUBLIC";

    /**
     * If true, one does not only import memberships for all explicitly given entities but also for their children.
     * Only child entity memberships are imported for which the specified role (see
     * {@link #setRequiredRoleForChildEntityMemberships(String)}) is granted.
     */
    private boolean _passMembershipsToChildEntities = false;

    public void setImportDataProvider(
            @Nonnull final MembershipImportPostProcessor.MembershipImportDataProvider<I> importDataProvider)
    {
        _importDataProvider = importDataProvider;
    }

    public void setReadOnlyRoleName(@Nonnull final String readOnlyRoleName)
    {
        _readOnlyRoleName = readOnlyRoleName;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        Assert.notNull(_readOnlyRoleName, "Property 'readOnlyRoleName' is required");
        Assert.notNull(_importDataProvider, "Property 'importDataProvider' is required");
    }

    public void setPassMembershipsToChildEntities(final boolean passMembershipsToChildEntities)
    {
        _passMembershipsToChildEntities = passMembershipsToChildEntities;
    }

    public void setRequiredRoleForChildEntityMemberships(
            @Nonnull final String requiredRoleForChildEntityMemberships)
    {
        _requiredRoleForChildEntityMemberships = requiredRoleForChildEntityMemberships;
    }

    @Override
    public void process(final List<? extends I> importedPersons,
                        final ImportUpdateEventCollector importUpdateEventCollector)
    {
        try
        {
            // An empty provider result leaves this multimap empty, so no membership changes and no
            // entity events follow.
            final SetMultimap<PersonId, EntityId> importPersonMemberships = importMemberships(importedPersons);

            final ImmutableSet<PersonRole> rolesToAdd = ImmutableSet.of(PersonRole.valueOf(_readOnlyRoleName));

            // Keyed by entity, then by person; saveRoles fills both across all persons, so an
            // entity changed for several persons still gets a single event.
            final Map<EntityId, Multimap<PersonId, EntityMemberRole>> newRoles = new HashMap<>();
            final Map<EntityId, Multimap<PersonId, EntityMemberRole>> oldRoles = new HashMap<>();

            saveRoles(importUpdateEventCollector, importPersonMemberships, rolesToAdd, newRoles, oldRoles);

            // oldRoles gets an entry for every added and removed entity, newRoles only for added
            // ones, so a removed entity is reported with empty new roles.
            Sets.union(newRoles.keySet(), oldRoles.keySet()).forEach(entityId -> {
                Multimap<PersonId, EntityMemberRole> newRolesForEntity;
                Multimap<PersonId, EntityMemberRole> oldRolesForEntity;
                newRolesForEntity = newRoles.getOrDefault(entityId, ImmutableSetMultimap.of());
                oldRolesForEntity = oldRoles.getOrDefault(entityId, ImmutableSetMultimap.of());
                importUpdateEventCollector.add(new EntityMembershipChangedEvent(entityId,
                        ImmutableSetMultimap.copyOf(newRolesForEntity), ImmutableSetMultimap.copyOf(oldRolesForEntity), true));
            });
        }
        catch (ImportException e)
        {
            // Only an ImportException from collecting memberships lands here, before anything is
            // written; per-person failures are caught inside saveRoles.
            IMPORT_LOG.error("Error occured while importing read only roles. Skipping this chunk.", e);
        }
    }

    private void saveRoles(@Nonnull final ImportUpdateEventCollector importUpdateEventCollector,
                           @Nonnull final SetMultimap<PersonId, EntityId> importPersonMemberships,
                           @Nonnull final Set<PersonRole> rolesToAdd,
                           @Nonnull final Map<EntityId, Multimap<PersonId, EntityMemberRole>> addedRoles,
                           @Nonnull final Map<EntityId, Multimap<PersonId, EntityMemberRole>> removedRoles)
    {
        // Loaded once for all persons before the loop, so each role check below compares against
        // the state at the start of the chunk.
        final ImmutableSetMultimap<PersonId, PersonRole> rolesFromDb =
                _personRoleService.getPersonRoles(importPersonMemberships.keySet());

        importPersonMemberships.asMap().forEach((personId, parentIds) -> {
            try
            {
                final ImmutableSet.Builder<EntityId> importedMembershipEntities =
                    ImmutableSet.builder();
                importedMembershipEntities.addAll(parentIds);
                if (_passMembershipsToChildEntities)
                {
                    // Children are looked up for all of this person's explicit entities at once;
                    // Iterables.filter is lazy, so the visibility predicate and its item and
                    // authorization lookups run while addAll iterates, and the set builder keeps a
                    // child that is also listed explicitly only once.
                    final ImmutableSetMultimap<EntityId, EntityId> childrenIds =
                        _entityChildrenDAO.getEntityChildren(ImmutableSet.copyOf(parentIds));
                    importedMembershipEntities.addAll(Iterables.filter(childrenIds.values(),
                        new EntityIsVisibleForRolePredicate(_requiredRoleForChildEntityMemberships)));
                }
                final ImmutableSet<EntityId> importedMemberships = importedMembershipEntities.build();

                // uniqueIndex throws if two current memberships share an entity id; the
                // RuntimeException handler below catches that and skips this person.
                final ImmutableMap<EntityId, EntityMemberWithEntityType> memberships = uniqueIndex(
                    _entityMemberReadWriteDataService
                            .getByPersonIds(ImmutableSet.of(personId))
                        .get(personId),
                    EntityMemberWithEntityType::getEntityId);
                // Only memberships passing the MEMBER role filter are compared with the import,
                // while the unfiltered map is passed on so old roles are reported for every
                // changed entity.
                final Map<EntityId, EntityMemberWithEntityType> existingMemberships = ImmutableMap.copyOf(Maps
                        .filterValues(memberships, EntityMemberUtil
                                .composeRoleFilterPredicate(EntityMemberRole.MEMBER)));

                // Example: existing {E1, E2} and imported {E2, E3} give E1 to remove and E3 to
                // add, and E2 is not written at all.
                final Set<EntityId> membershipsToRemove =
                    Sets.difference(existingMemberships.keySet(), importedMemberships);
                final Set<EntityId> membershipsToAdd =
                    Sets.difference(importedMemberships, existingMemberships.keySet());

                // The role grant and the membership writes for this person run inside the same
                // transaction callback.
                _transactionHelper.doInTransactionWithoutResult((TransactionStatus status) -> {
                    updatePersonRoles(importUpdateEventCollector, rolesToAdd, personId, rolesFromDb.get(personId));

                    updateEntityRoles(addedRoles, removedRoles, personId, membershipsToRemove, membershipsToAdd,
                            memberships);
                });

                // A PersonUpdateEvent is added only when memberships changed; role changes are
                // reported through the collector passed to savePersonRoles.
                final ImmutableSet<EntityId> entitiesToUpdate =
                    copyOf(concat(membershipsToAdd, membershipsToRemove));
                if (!entitiesToUpdate.isEmpty())
                {
                    importUpdateEventCollector.add(new PersonUpdateEvent(personId.asProfileId()));
                }
                _entityMemberReadWriteDataService.invalidateCache(ImmutableSet.of(personId), entitiesToUpdate);

                IMPORT_LOG.info("Imported read-only memberships for person id " + personId.getId() + " and entities " +
                                importedMemberships);
                IMPORT_LOG.info("Removed memberships " + membershipsToRemove + " for person " + personId.getId());
            }
            catch (RuntimeException e)
            {
                // The failure is logged and the loop moves on, so persons processed earlier keep
                // their committed changes.
                IMPORT_LOG
                    .error("Failed to add read-only membership for person id " + personId.getId(), e);
            }
        });
    }

    /**
     * Writes an empty role set for removed entities and merges MEMBER into added ones, then
     * records in oldRoles the person's roles before the change and, for added entities only, in
     * newRoles the roles after it.
     */
    private void updateEntityRoles(Map<EntityId, Multimap<PersonId, EntityMemberRole>> newRoles,
                                   Map<EntityId, Multimap<PersonId, EntityMemberRole>> oldRoles,
                                   PersonId personId, Set<EntityId> membershipsToRemove, Set<EntityId> membershipsToAdd,
                                   ImmutableMap<EntityId, EntityMemberWithEntityType> memberships)
    {
        // Taken from the unfiltered memberships, so old roles include every role the person held
        // there; an entity without a prior membership maps to an empty set below.
        Map<EntityId, ImmutableSet<EntityMemberRole>> memberRoles = transformValues(memberships,
                EntityMemberWithEntityType::getRoles);
        this._entityMemberReadWriteDataService.persistMemberRoles(membershipsToRemove, ImmutableSet.of(personId),
                ImmutableSet.of());
        this._entityMemberReadWriteDataService.mergeMemberRoles(membershipsToAdd, ImmutableSet.of(personId),
                ImmutableSet.of(), ImmutableSet.of(EntityMemberRole.MEMBER));

        // replaceValues overwrites this person's entry, so it holds exactly the previous roles,
        // and an empty set clears it.
        Sets.union(membershipsToAdd, membershipsToRemove).forEach(entityId -> {
            oldRoles.computeIfAbsent(entityId, e -> HashMultimap.create()).replaceValues(personId,
                    memberRoles.getOrDefault(entityId, ImmutableSet.of()));
        });
        membershipsToAdd.forEach(entityId -> {
            ImmutableSet<EntityMemberRole> currentRoles = memberRoles.getOrDefault(entityId, ImmutableSet.of());
            // Uses the same empty and MEMBER arguments as the mergeMemberRoles call above, so the
            // reported new roles follow what was written.
            ImmutableSet<EntityMemberRole> r = EntityMemberRoles.replaceRoles(currentRoles,
                    ImmutableSet.of(), ImmutableSet.of(EntityMemberRole.MEMBER));
            newRoles.computeIfAbsent(entityId, e -> HashMultimap.create()).putAll(personId, r);
        });
    }

    /**
     * Saves the whole rolesToAdd set only when at least one of its roles is missing: held {R} with
     * rolesToAdd {R} saves nothing, held {} saves {R}. personRoles never is null here, as
     * ImmutableSetMultimap.get returns an empty set for unknown persons.
     */
    private void updatePersonRoles(@Nonnull final ImportUpdateEventCollector importUpdateEventCollector,
                                   @Nonnull final Set<PersonRole> rolesToAdd, final PersonId personId,
                                   final Set<PersonRole> personRoles)
    {
        if (Iterables.any(rolesToAdd, Predicates.not(Predicates.in(personRoles))))
        {
            _personRoleService.savePersonRoles(personId, rolesToAdd, false, importUpdateEventCollector);
        }
    }

    /**
     * The same person-entity pair coming from several models is stored once.
     */
    @Nonnull
    private SetMultimap<PersonId, EntityId> importMemberships(
            @Nonnull final List<? extends I> importedPersons) throws ImportException
    {
        final SetMultimap<PersonId, EntityId> importPersonMemberships = HashMultimap.create();
        for (final MembershipImportModel memberShip : _importDataProvider.getAdditionalImportDataFor(importedPersons))
        {
            importPersonMemberships.putAll(memberShip.getMembershipsByPersonId());
        }
        return importPersonMemberships;
    }

    /**
     * Not static, so it uses the outer class's services; saveRoles creates one per person, and
     * each construction reloads all roles to resolve the configured role once.
     */
    private class EntityIsVisibleForRolePredicate implements Predicate<EntityId>
    {
        private final Role _role;

        public EntityIsVisibleForRolePredicate(@Nonnull final String roleName)
        {
            final ImmutableMap<String, ? extends Role> allRoles =
                    _personRoleService.getAllPersonAndStaticRoles();
            _role = AuthorityUtil.valueOf(allRoles, roleName);
        }

        @Override
        public boolean apply(@Nullable final EntityId input)
        {
            if (input == null)
            {
                return false;
            }

            final Item<?> entity = _itemService.getById(input);
            if (entity == null)
            {
                IMPORT_LOG.warn(
                    "Unable to import membership for entity with id " + input + " since entity does not exist.");
                return false;
            }

            // Asks whether the role alone, independent of any person, may read the entity's
            // details; null ids and entities that do not exist are rejected before this.
            final PersonIndependentAuthorizationContext auth =
                _authContextProvider.getPersonIndependentAuthorizationContext();
            return auth.may(entity, StaticEntityAction.ENTITY_READ_DETAILS, ImmutableSet.of(_role));
        }
    }
}
