/*
 * Imports the memberships of one configured entity role, batch by batch. processBatch merges each
 * batch into a set of touched entity ids and a multimap from entity id to imported person ids. The
 * configured role then dispatches, through a visitor, to admin, co-admin or member handling. The
 * admin handler sets the first imported person as admin, or hands the role to the transfer person
 * from the settings when none was imported. The co-admin handler makes the imported set the
 * entity's direct co-admins, and the member handler adds members and, for configured entity types,
 * removes members that were not imported. Each entity's outcome is counted in the statistics, and
 * a failure is logged without stopping the batch.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.shared.model.AdminRoleForEntitiesException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.MembershipImportService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.person.business.PersonService;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Entity role membership import for a specific {@link EntityMemberRole}.
 * <p/>
 * Relies on the configured default admin: when no admin is imported for an
 * entity, the admin role is transferred to this admin.
 * <ul>
 * <li>Admin assignment overwrites the previous admin.</li>
 * <li>Members of type ADMIN grant admin role and optionally change the old one
 * to co-admin</li>
 * <li>Members of type COADMIN grant co-admin role</li>
 * <li>Members of type MEMBER grant member role</li>
 * </ul>
 */
public class EntityRoleMembershipImportServiceImpl
        extends AbstractImportServiceImpl<MembershipImportModel>
        implements MembershipImportService, InitializingBean {

    /**
     * Used for plain member work: adding, removing and reading memberships by entity type and
     * role.
     */
    @Autowired
    private EntityMemberWorkflowImportService _entityMemberWorkflowService;
    /**
     * Used for admin and co-admin work: reading the current admin and direct co-admins, granting,
     * transferring and deleting.
     */
    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;
    /**
     * Supplies the person id that receives the admin role when an entity gets no imported admin.
     */
    @Autowired
    private Settings _settings;

    /**
     * Picks the visit method that processBatch runs; afterPropertiesSet checks that it is set.
     */
    private EntityMemberRole _memberRole;

    /**
     * Not checked at startup, but getImportModels dereferences it, so it must be set before an
     * import runs.
     */
    private MembershipImportService.MembershipImportDataProvider _dataProvider;
    /**
     * Passed into the admin change options only, so it has no effect on co-admin or member
     * imports.
     */
    private boolean _onAdminChangeMakeOldAdminCoAdmin = true;

    /**
     * When empty (the default), a member import only adds members and never removes any.
     */
    private ImmutableSet<EntityType> _overrideMembershipForEntityTypes = ImmutableSet.of();

    @Autowired
    @ParametersAreNonnullByDefault
    public EntityRoleMembershipImportServiceImpl(final PersonService personService,
            final UpdateEventHandler updateEventHandler, final JCEventBus eventBus,
            final Clock clock, final ImportResultMailService importResultMailService,
            final ImportProcessLockService importProcessLockService) {
        super(personService, updateEventHandler, eventBus, clock, importResultMailService,
                importProcessLockService);
    }

    public void setImportDataProvider(final MembershipImportService.MembershipImportDataProvider dataProvider) {
        _dataProvider = dataProvider;
    }

    public void setMemberRole(@Nonnull final EntityMemberRole memberRole) {
        _memberRole = memberRole;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Fails bean initialization early, because processBatch calls accept on this role for
        // every batch.
        Assert.notNull(_memberRole, "Property 'memberRole' is required.");
    }

    /**
     * If set to true, the old admin will be make a co-admin. Default {@code
     * true}.
     * 
     * @param onAdminChangeMakeOldAdminCoAdmin
     *            new setting
     */
    public void setOnAdminChangeMakeOldAdminCoAdmin(final boolean onAdminChangeMakeOldAdminCoAdmin) {
        _onAdminChangeMakeOldAdminCoAdmin = onAdminChangeMakeOldAdminCoAdmin;
    }

    /**
     * If set, all activated memberships of the given type will be overriden by
     * this import.
     *
     * @param overrideMembershipForEntityTypes
     *            entity types which should be overriden by the imported set of
     *            members
     */
    public void setOverrideMembershipForEntityTypes(final List<String> overrideMembershipForEntityTypes) {
        // Lists.transform is a lazy view, so copyOf converts every name here, once. Names that map
        // to the same EntityType collapse into one set entry.
        _overrideMembershipForEntityTypes = ImmutableSet
                .copyOf(Lists.transform(overrideMembershipForEntityTypes, EntityType.FROM_NAME));
    }

    @Override
    @Nonnull
    protected Iterable<List<MembershipImportModel>> getImportModels(final ImportStatistics importStatistics)
            throws ImportException {
        // The inherited import loop consumes these batches and passes each one to processBatch.
        return _dataProvider.getImportModels(importStatistics);
    }

    @Override
    public final void importMemberships() throws ImportException {
        // doImport runs only inside the lock service's acquireAndExecute. The method is final, so
        // subclasses cannot start an import that skips the lock.
        _importProcessLockService.acquireAndExecute(this::doImport);
    }

    @Override
    @Nonnull
    public List<MembershipImportModel> processBatch(final List<? extends MembershipImportModel> importModels,
            final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector) {
        // Nothing is added to this list, so processBatch returns an empty list. All work happens
        // in the visitor.
        final List<MembershipImportModel> toPostProcess = Lists.newArrayList();

        // A HashMultimap keeps a set per key, so a person listed twice for the same entity across
        // models is stored once.
        final SetMultimap<EntityId, PersonId> importedMemberships = HashMultimap.create();
        // Kept apart from the multimap keys so that an entity with no imported persons is still
        // visited. For such an entity, get returns an empty set, which each handler treats as
        // "nothing imported".
        final Set<EntityId> importedEntityIds = Sets.newHashSet();
        for (final MembershipImportModel memberShip : importModels) {
            importedEntityIds.addAll(memberShip.getEntityIds());
            importedMemberships.putAll(memberShip.getMembershipsByEntityId());
        }

        // The role calls the visit method that matches it. The visitor's return value is ignored.
        _memberRole.accept(
                new RoleSpecificMembershipImportProcessor(importedEntityIds, importedMemberships, statistics,
                        eventCollector));

        return toPostProcess;
    }

    /**
     * Built once per batch and holds that batch's merged data, statistics and event collector for
     * the visit methods.
     */
    private final class RoleSpecificMembershipImportProcessor
            extends EntityMemberRole.DefaultVisitor<Object> {

        private final SetMultimap<EntityId, PersonId> _importedMemberships;
        private final Set<EntityId> _importedEntityIds;
        private final ImportStatistics _statistics;
        private final ServerEventCollector _eventCollector;

        private RoleSpecificMembershipImportProcessor(@Nonnull final Set<EntityId> importedEntityIds,
                @Nonnull final SetMultimap<EntityId, PersonId> importedMemberships,
                @Nonnull final ImportStatistics statistics,
                @Nonnull final ServerEventCollector eventCollector) {
            _importedEntityIds = importedEntityIds;
            _importedMemberships = importedMemberships;
            _statistics = statistics;
            _eventCollector = eventCollector;
        }

        @Override
        public Object visitAdmin() {

            // Admin changes send no email and post no workstream message. Whether the old admin
            // becomes co-admin follows the configured flag.
            final MemberChangeOptions adminChangeOptions = MemberChangeOptions.builder()
                    .disableEmailNotification().setEntityNewMembershipWorkstreamMessage(false)
                    .setMakeOldAdminCoAdmin(_onAdminChangeMakeOldAdminCoAdmin).build();

            // Read once per batch and compared with each entity's current admin below.
            final PersonId personIdForAdminTransfer = _settings.getPersonIdForAdminTransfer();

            for (final EntityId entityId : _importedEntityIds) {

                final Set<PersonId> importedAdminIds = _importedMemberships.get(entityId);

                // With no imported admin there are three outcomes: no current admin counts as
                // failed, an admin who is already the transfer person is skipped uncounted, and
                // any other admin is replaced by the transfer person.
                if (CollectionUtil.isEmpty(importedAdminIds)) {
                    final EntityMember admin = _entityAdministrationService.getAdmin(entityId);
                    final PersonId adminId = admin != null ? admin.getPersonId() : null;
                    if (adminId == null) {
                        PersonImportService.IMPORT_LOG.error(
                                "No admin imported for entity id {}, but current admin is not present!",
                                entityId);
                        _statistics.incFailed();
                        continue;
                    }
                    // Transferring to the person who already holds the role would change nothing,
                    // so the entity is left alone and not counted.
                    if (adminId.equals(personIdForAdminTransfer)) {
                        PersonImportService.IMPORT_LOG.warn(
                                "No admin was imported, but the current admin is already the personIdForAdminTransfer {} for entityId {}",
                                personIdForAdminTransfer, entityId);
                        continue;
                    }
                    try {
                        PersonImportService.IMPORT_LOG.warn(
                                "No admin imported for entity id {}, so current admin with id {} is removed, admin role will be transferred to default.",
                                entityId, adminId);
                        // The current admin id is passed along with the entity, and the same
                        // options apply as for an imported admin.
                        _entityAdministrationService.transferAdminRightsToDefaultAdmin(entityId,
                                adminId, adminChangeOptions);
                        _statistics.incUpdated();
                    }
                    catch (final AdminRoleForEntitiesException e) {
                        // This expected failure is logged without a stack trace. Any other
                        // exception, below, is logged with its trace. Both count as failed.
                        _statistics.incFailed();
                        PersonImportService.IMPORT_LOG.error("Failed to remove current admin with id {} from entity id {}.",
                                adminId, entityId);
                    }
                    catch (final Exception e) {
                        _statistics.incFailed();
                        PersonImportService.IMPORT_LOG.error(String.format("Failed to remove admin for entity %1$s", entityId),
                                e);
                    }
                    // Ends this entity here, so an empty set never reaches iterator().next(),
                    // which would throw NoSuchElementException.
                    continue;
                }

                // The set comes from a HashMultimap, so its order is unspecified. For {p1, p2},
                // either person may become admin, whatever the import order.
                if (importedAdminIds.size() > 1) {
                    PersonImportService.IMPORT_LOG.warn(
                            "Retrieved more than one admin for entity id {}, using first person of retrieved {}.",
                            entityId, importedAdminIds);
                }

                // at least one admin id was imported if we get here
                final PersonId newAdminId = importedAdminIds.iterator().next();

                // Each entity that reaches this point is counted exactly once, as updated or as
                // failed.
                try {

                    PersonImportService.IMPORT_LOG.info("Membership import: Set admin of entity " + entityId
                            + " to person with id " + newAdminId);
                    // The old admin is handled according to adminChangeOptions, so with the flag
                    // on the old admin becomes co-admin.
                    _entityAdministrationService.grantMemberToAdmin(entityId, newAdminId,
                            adminChangeOptions);

                    _statistics.incUpdated();
                }
                catch (final Exception e) {
                    _statistics.incFailed();
                    PersonImportService.IMPORT_LOG.error(
                            String.format("Failed to set admin for entity %1$s for person ids %2$s",
                                    entityId, newAdminId),
                            e);
                }

            }

            return this;
        }

        @Override
        public Object visitCoAdmin() {
            // Unlike the admin options, nothing is said about the old admin here.
            final MemberChangeOptions coAdminChangeOptions = MemberChangeOptions.builder()
                    .disableEmailNotification().setEntityNewMembershipWorkstreamMessage(false).build();

            for (final EntityId entityId : _importedEntityIds) {
                final Set<PersonId> memberIds = _importedMemberships.get(entityId);
                // An entity with no imported co-admins gets an empty set, so the removal step
                // below strips all of its direct co-admins.
                final Set<PersonId> importedCoAdminIds = CollectionUtil.isEmpty(memberIds)
                        ? Sets.<PersonId>newHashSet()
                        : Sets.newHashSet(memberIds);
                try {

                    // Fetched before any grants, so the removal filter compares against the
                    // co-admins the entity already had.
                    final Iterable<EntityMemberWithPerson> coAdminMembers = _entityAdministrationService
                            .getDirectCoAdmins(entityId);
                    PersonImportService.IMPORT_LOG.info("Membership import: Adding co-admins to entity " + entityId + ": "
                            + importedCoAdminIds);
                    // Granted one person per call, so one person's ServiceException is only logged
                    // and the others are still granted. Such a failure is not counted in the
                    // statistics.
                    for (final PersonId coAdminId : importedCoAdminIds) {
                        try {
                            _entityAdministrationService.grantMembersToCoAdmin(entityId,
                                    ImmutableSet.of(coAdminId), coAdminChangeOptions);
                        }
                        catch (final ServiceException e) {
                            PersonImportService.IMPORT_LOG.error(
                                    String.format(
                                            "Failed to add co-admin role to entity %1$s for person id %2$s",
                                            entityId, coAdminId),
                                    e);
                        }
                    }

                    // A lazy view of the current direct co-admins whose person id was not
                    // imported. For current {a, b} and imported {b, c}, b and c are granted and
                    // only a is removed.
                    final Iterable<EntityMemberWithPerson> coAdminsToRemove = Iterables.filter(coAdminMembers,
                            Predicates.not(Predicates.compose(Predicates.in(importedCoAdminIds),
                                    EntityMember.GET_PERSON_ID)));
                    if (!Iterables.isEmpty(coAdminsToRemove)) {
                        PersonImportService.IMPORT_LOG.info("Membership import: Removing co-admins from entity " + entityId
                                + ": " + Iterables.transform(coAdminsToRemove, EntityMember.GET_PERSON_ID));
                    }

                    for (final EntityMember coAdminMember : coAdminsToRemove) {
                        // Deleted one person at a time. An exception here skips the remaining
                        // removals and the updated count for this entity, and falls to the outer
                        // catch, which counts the entity as failed.
                        _entityAdministrationService.deleteCoAdmins(coAdminMember.getEntityId(),
                                ImmutableSet.of(coAdminMember.getPersonId()));
                    }

                    // single action per entity, counting is not that accurate
                    // anyways
                    _statistics.incUpdated();

                }
                catch (final Exception e) {
                    // Reached when reading the co-admins, logging or deleting fails. The entity is
                    // counted failed rather than updated.
                    PersonImportService.IMPORT_LOG.error(
                            String.format("Failed to add co-admin role to entity %1$s for person ids %2$s",
                                    entityId, importedCoAdminIds),
                            e);
                    _statistics.incFailed();
                }
            }

            return this;
        }

        @Override
        public Object visitMember() {
            // Besides silencing notifications, these options keep the old admin unchanged and do
            // not update subscriptions.
            final MemberChangeOptions noNotificationOptions = MemberChangeOptions.builder()
                    .disableEmailNotification().setEntityNewMembershipWorkstreamMessage(false)
                    .setMakeOldAdminCoAdmin(false).setUpdateSubscriptions(false).build();

            // Adds run before removals, and both use the same options. Removal keeps every
            // imported person, so members added here are never removed in the same batch.
            addMemberships(noNotificationOptions);
            removeMemberships(noNotificationOptions);

            return this;
        }

        private void addMemberships(@Nonnull final MemberChangeOptions options) {
            for (final EntityId entityId : _importedEntityIds) {

                final Set<PersonId> memberIds = _importedMemberships.get(entityId);
                // Entities with no imported members are skipped here, but removeMemberships can
                // still strip their existing members.
                if (!CollectionUtil.isEmpty(memberIds)) {
                    try {
                        PersonImportService.IMPORT_LOG.info("Membership import: Adding members to entity " + entityId + ": "
                                + memberIds);
                        // All members of one entity go in a single call, and the batch's event
                        // collector receives the resulting events.
                        _entityMemberWorkflowService.addMembers(entityId, memberIds, options,
                                _eventCollector);

                        // Counted once per entity, however many members were added.
                        _statistics.incInserted();
                    }
                    catch (ServiceException | DAOException e) {
                        _statistics.incFailed();
                        PersonImportService.IMPORT_LOG.error(String.format(
                                "Failed to add members to entity %1$s for person ids %2$s", entityId,
                                memberIds), e);
                    }
                }

            }
        }

        private void removeMemberships(@Nonnull final MemberChangeOptions options) {
            ImmutableSetMultimap<EntityId, PersonId> dbMembers;
            // Removal happens only when override entity types are configured. An empty batch skips
            // the lookup altogether.
            if (_overrideMembershipForEntityTypes.isEmpty() || _importedEntityIds.isEmpty()) {
                return;
            } else {
                try {
                    // One query covers every imported entity, limited to the override types and to
                    // the MEMBER role.
                    dbMembers = _entityMemberWorkflowService
                            .getEntityMembersByEntityTypesAndEntityIdsAndRoles(_overrideMembershipForEntityTypes,
                                    _importedEntityIds, ImmutableSet.of(EntityMemberRole.MEMBER));
                }
                catch (ServiceException | DAOException e) {
                    PersonImportService.IMPORT_LOG.error("Could not retrieve memberships by ids and roles", e);
                    _statistics.incFailed();
                    // If the lookup fails, no member is removed for the whole batch, and the batch
                    // counts as a single failure.
                    return;
                }
                for (final EntityId importedEntityId : _importedEntityIds) {
                    // Sets.difference gives the stored members minus the imported ones. Stored {a,
                    // b, c} with imported {b} removes {a, c}, and an entity missing from dbMembers
                    // yields an empty set and is skipped.
                    final Set<PersonId> membersToRemove = Sets.difference(dbMembers.get(importedEntityId),
                            _importedMemberships.get(importedEntityId));
                    if (!membersToRemove.isEmpty()) {
                        try {
                            PersonImportService.IMPORT_LOG.info("Removing members {} from entity id {}", membersToRemove,
                                    importedEntityId);
                            // All removals for one entity go in one call, counted once as updated
                            // or as failed.
                            _entityMemberWorkflowService.removeMembers(importedEntityId, membersToRemove,
                                    options,
                                    _eventCollector);
                            _statistics.incUpdated();
                        }
                        catch (ServiceException
                                | DAOException e) {
                            PersonImportService.IMPORT_LOG.error("Could not remove members from entity id " + importedEntityId,
                                    e);
                            _statistics.incFailed();
                        }
                    }
                }
            }
        }

        @Override
        protected Object getDefault() {
            // The visit results are discarded by processBatch, so returning the visitor itself
            // carries no meaning.
            return this;
        }
    }

    /**
     * Empty hook: the only state between batches is the configuration set through the setters.
     */
    @Override
    protected void initBeforeImport() {
    }

    @Override
    protected void cleanUpAfterImport() {
    }

}
