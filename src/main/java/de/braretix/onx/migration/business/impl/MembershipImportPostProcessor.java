package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Adds entity members to entities after any person import.
 */
@ParametersAreNonnullByDefault
public class MembershipImportPostProcessor<I extends PersonImportModel<?>> implements ImportPostProcessor<I> {

    /**
     * Injected service
     */
    private final EntityMemberService _entityMemberService;

    /**
     * Injected service
     */
    private final EntityMemberWorkflowImportService _entityMemberWorkflowService;

    /**
     * Injected service
     */
    private final Settings _settings;

    /**
     * Configured default entity ids for import.
     * <p>
     * Will added after the {@link #_importDataProvider} data.
     */
    private ImmutableSet<EntityId> _defaultEntityIds = ImmutableSet.of();

    /**
     * Also use the default entity ids from the {@link Settings#getImportMembershipDefaultEntityIds()} method.
     */
    private boolean _useMigrationSettingsDefaultEntityIds = true;

    /**
     * List of entity types for which imported memberships should override any existing ones.
     */
    private ImmutableSet<EntityType> _overrideMembershipForEntityTypes = ImmutableSet.of();

    /**
     * Data imported that provides membership information of persons for entities.
     */
    private MembershipImportDataProvider<? super I> _importDataProvider = importedData -> ImmutableList.of();

    /**
     * Only the injected services are set here; the other fields keep their defaults until the
     * setters are called.
     */
    @ParametersAreNonnullByDefault
    @Autowired
    public MembershipImportPostProcessor(
            EntityMemberService entityMemberReadWriteDataService,
            EntityMemberWorkflowImportService entityMemberWorkflowImportService,
            Settings settings) {
        _entityMemberService = entityMemberReadWriteDataService;
        _entityMemberWorkflowService = entityMemberWorkflowImportService;
        _settings = settings;
    }

    /**
     * Same as {@link #setDefaultEntityIds(List)} with only one id.
     */
    public void setDefaultEntityId(@Nullable Long id) {
        // A null id clears the configured defaults and does not add a null entry.
        if (id == null) {
            setDefaultEntityIds(ImmutableList.of());
        } else {
            setDefaultEntityIds(ImmutableList.of(id));
        }
    }

    /**
     * Sets the default entity ids for import of memberships.
     * <p>
     * Will be used additionally to {@link MembershipImportModel} data imported.
     *
     * @param ids ids to use, will be converted to {@link EntityId}.
     */
    public void setDefaultEntityIds(List<Long> ids) {
        // Duplicate ids collapse because the result is a set.
        _defaultEntityIds = FluentIterable.from(ids)
                .transform(EntityId.FROM_LONG)
                .toSet();
    }

    /**
     * Set this to also use the default entity ids from the {@link Settings#getImportMembershipDefaultEntityIds()} method.
     * <p>
     * Default is true, so you have to specify false if you don't wnat to use the entity ids from the set migration settings.
     * <p>
     * If set to true those default entity ids will be added after any ids set by {@link #setDefaultEntityIds(List)}.
     */
    public void setUseMigrationSettingsDefaultEntityIds(boolean useMigrationSettingsDefaultEntityIds) {
        this._useMigrationSettingsDefaultEntityIds = useMigrationSettingsDefaultEntityIds;
    }

    /**
     * Sets the {@link ImportProcessor.ImportDataProvider} to get the {@link MembershipImportModel} from.
     */
    public void setImportDataProvider(MembershipImportDataProvider<? super I> importDataProvider) {
        this._importDataProvider = importDataProvider;
    }

    /**
     * Use this to provide a list of {@link EntityType}s where members should be audited. Every existing
     * member relation of these types will be removed when not found in the {@link ImportProcessor.ImportDataProvider} data.
     *
     * @param overrideMembershipForEntityTypes list of {@link EntityType} names.
     */
    public void setOverrideMembershipForEntityTypes(List<String> overrideMembershipForEntityTypes) {
        // Each name is converted with EntityType.FROM_NAME when this is set, so an unknown name
        // fails at configuration time.
        this._overrideMembershipForEntityTypes = ImmutableSet.copyOf(Lists.transform(overrideMembershipForEntityTypes, EntityType.FROM_NAME));
    }

    @Override
    public void process(List<? extends I> importedPersons, ImportUpdateEventCollector importUpdateEventCollector) {
        // Persons without an id are dropped, so they never take part in adding or removing
        // memberships.
        final ImmutableSet<PersonId> importedPersonIds = importedPersons.stream()
                .map(PersonImportModel.TO_PERSON_ID)
                .filter(Objects::nonNull)
                .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));

        try {
            // Bulk changes without mails, workstream messages or subscription updates, so a large
            // import does not flood users.
            final MemberChangeOptions noNotifications = MemberChangeOptions.builder()
                    .disableEmailNotification().setBulk(true).setEntityNewMembershipWorkstreamMessage(false).setUpdateSubscriptions(false).build();

            final SetMultimap<EntityId, PersonId> importedMembershipsByEntityId = mapImportedMembershipsByEntityId(importedPersons, importedPersonIds);

            // Only these roles are compared with the imported data, so other roles are never added
            // or removed here.
            final ImmutableSet<EntityMemberRole> memberRolesOfInterest = ImmutableSet.of(EntityMemberRole.MEMBER, EntityMemberRole.ADMIN, EntityMemberRole.CO_ADMIN);

            final Multimap<EntityId, PersonId> membershipFromDB;
            // With override types the DB lookup is limited to those entity types, so removals
            // later touch only those types. Without them, all entities of the imported persons are
            // read, only to skip existing members.
            if (!_overrideMembershipForEntityTypes.isEmpty()) {
                membershipFromDB = _entityMemberService.getEntityMembersByEntityTypesAndPersonIdsAndRoles(_overrideMembershipForEntityTypes, importedPersonIds, memberRolesOfInterest);
            } else {
                membershipFromDB = _entityMemberService.getEntityIdsByPersonIdAndMemberRoles(importedPersonIds, memberRolesOfInterest).inverse();
            }

            for (EntityId entityId : importedMembershipsByEntityId.keySet()) {
                Set<PersonId> personIds = importedMembershipsByEntityId.get(entityId);
                // Only persons missing from the DB are added. Example: imported {A,B,C} and DB {A}
                // gives {B,C}.
                Set<PersonId> personIdsToAdd = Sets.difference(personIds, CollectionUtil.nonNullImmutableSet(membershipFromDB.get(entityId)));
                // A failure on one entity is logged and the loop moves on, so the other entities
                // are still processed.
                try {
                    if (!personIdsToAdd.isEmpty()) {
                        _entityMemberWorkflowService.addMembers(entityId, personIdsToAdd, noNotifications, importUpdateEventCollector);
                        PersonImportService.IMPORT_LOG.info("Added memberships of entity {} for persons {}", entityId, personIdsToAdd);
                    }
                } catch (DAOException e) {
                    PersonImportService.IMPORT_LOG.error(String.format("Could not add memberships to entity %1$s for person ids %2$s", entityId, personIdsToAdd), e);
                }
            }

            // Removal only happens when override types are configured; otherwise the import only
            // adds memberships.
            if (!_overrideMembershipForEntityTypes.isEmpty()) {
                // The admin-transfer person is never removed, even when missing from the imported
                // data.
                PersonId defaultAdmin = _settings.getPersonIdForAdminTransfer();
                for (EntityId entityId : membershipFromDB.keySet()) {
                    // Members in the DB but not imported are removed. Example: DB {A,B,D} and
                    // imported {A,B} gives {D}. If the entity has no imported data at all, every
                    // DB member except the default admin is removed.
                    Set<PersonId> toRemoveMembership = Sets.difference(Sets.newHashSet(membershipFromDB.get(entityId)), importedMembershipsByEntityId.get(entityId)).stream()
                            .filter(p -> !p.equals(defaultAdmin))
                            .collect(Collectors.toSet());

                    if (!toRemoveMembership.isEmpty()) {
                        // A DAOException here is not caught per entity, unlike in the add loop.
                        _entityMemberWorkflowService.removeMembers(entityId, toRemoveMembership, noNotifications, importUpdateEventCollector);
                        PersonImportService.IMPORT_LOG.info("Removed memberships of entity {} for persons {}", entityId, toRemoveMembership);
                    }
                }
            }
        } catch (ImportException e) {
            // An ImportException stops the whole chunk. Adds done so far stay, and no removals run
            // if the failure came while building the imported memberships.
            PersonImportService.IMPORT_LOG.error("Error occured while importing memberships. Membership import aborted for this chunk.", e);
        }
    }

    /**
     * Maps the imported data from {@link #_importDataProvider} to the entity ids via {@link MembershipImportModel#getMembershipsByEntityId()}
     * and adds all imported persons to the configured default entities.
     */
    @Nonnull
    private SetMultimap<EntityId, PersonId> mapImportedMembershipsByEntityId(List<? extends I> importedPersons, final ImmutableSet<PersonId> importedPersonIds) throws ImportException {
        final SetMultimap<EntityId, PersonId> importedMembershipsByEntityId = HashMultimap.create();
        // When no provider is set, the default provider returns an empty list, so only the default
        // entities get memberships.
        final Iterable<MembershipImportModel> importedMemberships = _importDataProvider.getAdditionalImportDataFor(importedPersons);
        for (MembershipImportModel memberShip : importedMemberships) {
            importedMembershipsByEntityId.putAll(memberShip.getMembershipsByEntityId());
        }

        // Every imported person with an id is added to each default entity. A person listed both
        // by the provider and a default collapses to one entry in the multimap.
        getConfiguredDefaultEntities()
                .forEach(entityId -> importedMembershipsByEntityId.putAll(entityId, importedPersonIds));
        return importedMembershipsByEntityId;
    }

    private Stream<EntityId> getConfiguredDefaultEntities() {
        // When the settings are not used, only the ids set on this bean are applied.
        if (!_useMigrationSettingsDefaultEntityIds) {
            return _defaultEntityIds.stream();
        }

        return Stream.concat(
                _defaultEntityIds.stream(),
                _settings.getImportMembershipDefaultEntityIds().stream());
    }

    /**
     * Provides the membership data for imported persons.
     */
    public interface MembershipImportDataProvider<J extends PersonImportModel<?>>
            extends ImportProcessor.ImportDataProvider<J, MembershipImportModel> {
    }

}
