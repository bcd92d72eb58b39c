/*
 * Migrates entity memberships from one workflow's status roles to the roles of the workflow that
 * each entity type is now configured with. For each entity type, the two visitors turn the
 * configured workflow into a map from old roles to new roles and a set of target roles.
 * MigrationAnalyzer uses these to group affected members into BatchUpdate keys. Each group becomes
 * a MigrationJob that a MigrationWorkerTask runs on the task executor in its own transaction.
 * Membership events raised during a job are held back by EntityMembershipChangedEventOptimizer and
 * posted once the transaction call returns.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowMigrationService;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Implements the iterating logic which needs to be done to migrate all entity
 * members to the individual workflow status.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMemberWorkflowMigrationServiceImpl implements EntityMemberWorkflowMigrationService {

    /**
     * Value key for one grouped update: one entity, the roles to strip and the roles to grant.
     * Members of the same entity that need the same change end up under one key, so they can be
     * handled by a single updateMemberRoles call.
     */
    private static class BatchUpdate extends AbstractImmutableEqualsObject {
        private final EntityId _entityId;
        private final ImmutableSet<EntityMemberRole> _rolesToRemove;
        private final ImmutableSet<EntityMemberRole> _rolesToAdd;

        @ParametersAreNonnullByDefault
        public BatchUpdate(final EntityId entityId, final ImmutableSet<EntityMemberRole> rolesToRemove,
                final ImmutableSet<EntityMemberRole> rolesToAdd) {
            super(entityId, rolesToAdd, rolesToRemove);
            _entityId = entityId;
            _rolesToRemove = rolesToRemove;
            _rolesToAdd = rolesToAdd;
        }

        @Nonnull
        public EntityId getEntityId() {
            return _entityId;
        }

        @Nonnull
        public ImmutableSet<EntityMemberRole> getRolesToAdd() {
            return _rolesToAdd;
        }

        @Nonnull
        public ImmutableSet<EntityMemberRole> getRolesToRemove() {
            return _rolesToRemove;
        }
    }

    /**
     * One unit of work for a worker: a batch update, every person it applies to, and the
     * notification options passed through to the member service.
     */
    @ParametersAreNonnullByDefault
    private final static class MigrationJob {
        private final BatchUpdate _batchUpdate;
        private final ImmutableSet<PersonId> _members;
        private final MemberChangeOptions _notificationOptions;

        public MigrationJob(final BatchUpdate batchUpdate, final ImmutableSet<PersonId> members,
                final MemberChangeOptions notificationOptions) {
            _batchUpdate = batchUpdate;
            _members = members;
            _notificationOptions = notificationOptions;
        }

        @Nonnull
        public BatchUpdate getBatchUpdate() {
            return _batchUpdate;
        }

        @Nonnull
        public ImmutableSet<PersonId> getMembers() {
            return _members;
        }

        @Nonnull
        public MemberChangeOptions getNotificationOptions() {
            return _notificationOptions;
        }
    }

    /**
     * Works out, for one entity type, which member needs which role change. Every member is
     * handled independently of the others, and the result is grouped by BatchUpdate.
     */
    @ParametersAreNonnullByDefault
    private static class MigrationAnalyzer {
        /**
         * Ordering the members by last name fixes the order in which keys are put into the
         * builder. An ImmutableSetMultimap keeps key insertion order, so jobs are later submitted
         * in that order.
         */
        private final static Ordering<EntityMemberWithPerson> ORDERING_BY_NAME = //
                Ordering.natural().onResultOf(EntityMemberWithPerson.LASTNAME);
        private final EntityType _entityType;
        private final ImmutableSet<EntityMemberRole> _rolesToRemove;
        private final Function<EntityMemberRole, EntityMemberRole> _swapFunction;
        private final ImmutableSet<EntityMemberRole> _targetRoles;

        public MigrationAnalyzer(final EntityType entityType,
                final ImmutableMap<EntityMemberRole, EntityMemberRole> rolesToSwap,
                final ImmutableSet<EntityMemberRole> targetRoles) {
            _entityType = entityType;
            _targetRoles = targetRoles;
            // The swap map's keys are the old roles to remove. Their insertion order later decides
            // which replacement wins when only one role is added.
            _rolesToRemove = rolesToSwap.keySet();
            // The function is only ever applied to roles taken from the key set, so each lookup
            // finds a mapping.
            _swapFunction = Functions.forMap(rolesToSwap);
        }

        /**
         * Analyze an {@link EntityType} and returns a match update jobs.
         * 
         * @return an {@link ImmutableSetMultimap} with each PersonId for a BatchUpdate as value.
         */
        @Nonnull
        public ImmutableSetMultimap<BatchUpdate, PersonId> doAnalyze(
                final EntityMemberReadDataService readDataService) {
            LOG.info("analyzation started for workflow migration of entity type: {}", _entityType);
            // First finds the entities of this type that have at least one member holding an old
            // role.
            final ImmutableSetMultimap<EntityId, PersonId> membersToMigrate = readDataService
                    .getMembersByEntityTypesAndRoles(ImmutableSet.of(_entityType), _rolesToRemove);
            // Then loads all members of those entities. Members without any old role are included
            // here and are skipped by the isEmpty check below.
            final ImmutableListMultimap<EntityId, EntityMemberWithPerson> membersByEntityId = readDataService
                    .getByEntityIds(membersToMigrate.keySet());

            final ImmutableSetMultimap.Builder<BatchUpdate, PersonId> batchMapBuilder = //
                    ImmutableSetMultimap.builder();
            long overallUpdateCount = 0;
            for (EntityMemberWithPerson member : ORDERING_BY_NAME.immutableSortedCopy(membersByEntityId.values())) {

                // Sets.intersection iterates in the order of its first argument, so rolesToRemove
                // follows the swap map's insertion order.
                Sets.SetView<EntityMemberRole> rolesToRemove = Sets.intersection(_rolesToRemove, member.getRoles());
                // Roles of the target workflow that the member already holds. If there are any,
                // nothing new is granted and the old roles are only stripped.
                Sets.SetView<EntityMemberRole> existingRoles = Sets.intersection(member.getRoles(), _targetRoles);

                // ignore if we do not have any role to migrate
                if (!rolesToRemove.isEmpty()) {

                    // take the first if we do not have a target role yet, otherwise don't add additional roles
                    ImmutableSet<EntityMemberRole> rolesToAdd = existingRoles.isEmpty()
                            ? FluentIterable.from(rolesToRemove).transform(_swapFunction).limit(1).toSet()
                            : ImmutableSet.of();

                    // Example for a member workflow: a member with EVENT_IS_ATTENDING and
                    // EVENT_IS_INVITED and no member status gets remove={EVENT_IS_ATTENDING,
                    // EVENT_IS_INVITED}, add={MEMBER}. EVENT_IS_ATTENDING comes first in the map,
                    // and limit(1) keeps only its mapped role. Other members with an equal key
                    // share the entry.
                    batchMapBuilder.put(
                            new BatchUpdate(member.getEntityId(), rolesToRemove.immutableCopy(), rolesToAdd),
                            member.getPersonId());
                    // Counts migrated memberships, not batches. Two members in one batch add 2.
                    overallUpdateCount += 1;
                }
            }

            LOG.info("analyzation completed for workflow migration of entity type: {} found {} membership updates.",
                    _entityType, overallUpdateCount);
            return batchMapBuilder.build();
        }

        @Nonnull
        public EntityType getEntityType() {
            return _entityType;
        }
    }

    /**
     * Collects the events raised during one job. Membership change events are merged per entity
     * and person, and every other event is kept in arrival order. Nothing is posted until
     * optimizeEvents is called.
     */
    @ParametersAreNonnullByDefault
    private static final class EntityMembershipChangedEventOptimizer {
        /**
         * Events of any type other than EntityMembershipChangedEvent, in the order they arrived.
         */
        private final LinkedList<ServerEvent> _events = new LinkedList<>();
        /**
         * Latest new roles per entity and person, overwritten by each later event for the same
         * person.
         */
        private final Map<EntityId, HashMultimap<PersonId, EntityMemberRole>> _newRoles = new HashMap<>();
        /**
         * Every old role reported per entity and person across all merged events, accumulated.
         */
        private final Map<EntityId, HashMultimap<PersonId, EntityMemberRole>> _oldRoles = new HashMap<>();

        /**
         * Post the collected events to the {@link JCEventBus} while collapsing
         * multiple {@link EntityMembershipChangedEvent#getNewRoles()}. This will
         * also remove the new roles from the old roles of each generated event.
         */
        private void optimizeEvents(final JCEventBus eventBus) {
            // The other collected events are handed to the bus first, before any merged membership
            // event is posted.
            eventBus.post(_events);

            _newRoles.forEach((entityId, roles) -> {
                ImmutableSetMultimap<PersonId, EntityMemberRole> newEntityRoles = ImmutableSetMultimap.copyOf(roles);

                // add always fills both maps for an entity, so this normally finds an entry. An
                // empty multimap stands in for an entity with no old roles.
                HashMultimap<PersonId, EntityMemberRole> oldEntityRoles = _oldRoles.computeIfAbsent(entityId,
                        e -> HashMultimap.create());

                // Drops person-role pairs that appear in both old and new. Example: events
                // P:{A}->{B} and then P:{B}->{C} give new={P:C} and old={P:A,P:B}. Nothing
                // overlaps, so old stays {P:A,P:B}, and exactly one event is posted for the
                // entity.
                ImmutableSetMultimap<PersonId, EntityMemberRole> filteredOldEntityRoles = //
                        ImmutableSetMultimap
                                .<PersonId, EntityMemberRole> builder()
                                .putAll(Sets.difference(oldEntityRoles.entries(), newEntityRoles.entries()))
                                .build();
                // One merged event per entity, with the final new roles and the filtered old
                // roles.
                eventBus.post(new EntityMembershipChangedEvent(entityId, newEntityRoles, filteredOldEntityRoles, true));
            });

        }

        /**
         * Used as the event sink for updateMemberRoles. It only records events and posts nothing.
         */
        public void add(ServerEvent event) {
            if (event instanceof EntityMembershipChangedEvent) {
                EntityMembershipChangedEvent entityMembershipChangedEvent = (EntityMembershipChangedEvent) event;

                EntityId entityId = entityMembershipChangedEvent.getEntityId();
                HashMultimap<PersonId, EntityMemberRole> newRolesOfEntity = _newRoles.computeIfAbsent(entityId,
                        e -> HashMultimap.create());

                HashMultimap<PersonId, EntityMemberRole> oldRolesOfEntity = _oldRoles.computeIfAbsent(entityId,
                        e -> HashMultimap.create());

                // replaceValues keeps only the most recent new roles reported for a person.
                entityMembershipChangedEvent.getNewRoles().asMap()
                        .forEach((personId, roles) -> newRolesOfEntity.replaceValues(personId, roles));
                // Old roles are added to, never replaced, so the merged event reports every role
                // the person lost along the way.
                entityMembershipChangedEvent.getOldRoles().asMap()
                        .forEach((personId, roles) -> oldRolesOfEntity.putAll(personId, roles));
            }
            else {
                _events.add(event);
            }
        }
    }

    /**
     * Runs one MigrationJob. The role update happens inside a transaction, and the collected
     * events are posted only after the transaction call has returned normally.
     */
    @ParametersAreNonnullByDefault
    private final class MigrationWorkerTask implements Runnable {
        private final MigrationJob _job;

        public MigrationWorkerTask(final MigrationJob job) {
            _job = job;
        }

        @Override
        public void run() {
            final BatchUpdate batchUpdate = _job.getBatchUpdate();
            LOG.info("Process migration job for entity {} and {} members", batchUpdate.getEntityId(),
                    _job.getMembers().size());
            try {
                // A fresh collector per job keeps events of concurrently running jobs apart.
                EntityMembershipChangedEventOptimizer collector = new EntityMembershipChangedEventOptimizer();
                // The role update for all members of the batch runs in a single transaction, with
                // events routed to the collector rather than posted directly.
                _transactionHelper.doInTransactionWithoutResult(
                        (TransactionHelper.NoResultTransactionCallback) status -> _memberService.updateMemberRoles(batchUpdate.getEntityId(), //
                                _job.getMembers(), //
                                batchUpdate.getRolesToRemove(), //
                                batchUpdate.getRolesToAdd(), //
                                collector::add, //
                                _job.getNotificationOptions(), //
                                _eventWorkflowService)); //

                // If the transaction call throws, this line is never reached and none of the
                // collected events are posted.
                collector.optimizeEvents(_eventBus);
            }
            catch (RuntimeException e) {
                // A RuntimeException is logged and swallowed. The failing job ends, the executor
                // thread carries on, and other jobs are unaffected.
                LOG.error("Fatal error while migrating members of Entity " + batchUpdate.getEntityId(), e);
            }
            LOG.info("Job for entity {} finished.", batchUpdate.getEntityId());
        }

        @Nonnull
        private Multimap<PersonId, EntityMemberRole> getOrCreateValue(
                final Map<EntityId, Multimap<PersonId, EntityMemberRole>> roleMap, final EntityId entityId) {
            Multimap<PersonId, EntityMemberRole> roles = roleMap.get(entityId);
            if (roles != null) {
                return roles;
            }
            HashMultimap<PersonId, EntityMemberRole> newMap = HashMultimap.create();
            roleMap.put(entityId, newMap);
            return newMap;
        }
    }

    /**
     * Builds the old-to-new role map for the target workflow. Its keys become the roles to remove
     * and its values the roles to add. For event workflows, plain MEMBER is mapped to the role
     * chosen by the caller.
     */
    private final static class RolesToSwapVisitor
            implements EntityMemberWorkflow.Visitor<ImmutableMap<EntityMemberRole, EntityMemberRole>> {
        private final EntityMemberRole _configurableMemberOnEvents;

        private RolesToSwapVisitor(@Nonnull final EntityMemberRole configurableMemberOnEvents) {
            _configurableMemberOnEvents = //
                    configurableMemberOnEvents;
        }

        @Override
        public ImmutableMap<EntityMemberRole, EntityMemberRole> visitMember() {
            // map event roles on member roles, for the cases where we want to move to member's status
            return ImmutableMap.<EntityMemberRole, EntityMemberRole> builder() //
                    .put(EntityMemberRole.EVENT_IS_ATTENDING, EntityMemberRole.MEMBER)
                    .put(EntityMemberRole.EVENT_IS_MAYBE_ATTENDING, EntityMemberRole.MEMBER)
                    .put(EntityMemberRole.EVENT_IS_NOT_ATTENDING, EntityMemberRole.MEMBER)
                    .put(EntityMemberRole.EVENT_IS_ON_WAITINGLIST, EntityMemberRole.HAS_SENT_JOINREQUEST)
                    .put(EntityMemberRole.EVENT_IS_INVITED, EntityMemberRole.HAS_INVITATION)
                    .put(EntityMemberRole.EVENT_HAS_REJECTED_INVITATION, EntityMemberRole.HAS_REJECTED).build();
        }

        @Override
        public ImmutableMap<EntityMemberRole, EntityMemberRole> visitEvent() {
            // map old roles on new roles, for the cases where we want to move to event's status
            return ImmutableMap.<EntityMemberRole, EntityMemberRole> builder() //
                    .put(EntityMemberRole.MEMBER, _configurableMemberOnEvents)
                    .put(EntityMemberRole.HAS_SENT_JOINREQUEST, EntityMemberRole.EVENT_IS_ON_WAITINGLIST)
                    .put(EntityMemberRole.HAS_INVITATION, EntityMemberRole.EVENT_IS_INVITED)
                    .put(EntityMemberRole.HAS_REJECTED, EntityMemberRole.EVENT_HAS_REJECTED_INVITATION)
                    .put(EntityMemberRole.IS_UNDECIDED, EntityMemberRole.EVENT_IS_MAYBE_ATTENDING).build();
        }
    }

    /**
     * Returns every status role of the target workflow. The analyzer uses this set to see whether
     * a member already has a status there.
     */
    private final static class TargetRolesVisitor implements EntityMemberWorkflow.Visitor<ImmutableSet<EntityMemberRole>> {
        @Override
        public ImmutableSet<EntityMemberRole> visitMember() {
            return EntityMemberRoles.ALL_MEMBER_STATUS;
        }

        @Override
        public ImmutableSet<EntityMemberRole> visitEvent() {
            return EntityMemberRoles.ALL_EVENT_STATUS;
        }

    }

    private static final Logger LOG = LoggerFactory.getLogger(EntityMemberWorkflowMigrationServiceImpl.class);
    /**
     * Migration changes are made with email notification turned off and without a workstream
     * message about new memberships.
     */
    private static final MemberChangeOptions MIGRATION_NOTIFICATION_OPTIONS = MemberChangeOptions.builder()
            .disableEmailNotification().setEntityNewMembershipWorkstreamMessage(false).build();

    private final EntityMemberService _memberService;
    private final EntityMemberReadDataService _memberReadDataService;
    private final EntityEventWorkflowService _eventWorkflowService;
    private final TransactionHelper _transactionHelper;
    private final JCEventBus _eventBus;
    private final TaskExecutor _taskExecutor;
    private final EntityConfigService _entityConfig;

    /**
     * The task executor is injected by the given qualifier name, and all migration jobs are
     * submitted to it.
     */
    @Autowired
    public EntityMemberWorkflowMigrationServiceImpl(final EntityConfigService entityConfig,
            final EntityMemberService memberService, final EntityMemberReadDataService memberReadDataService,
            final EntityEventWorkflowService eventWorkflowService, final JCEventBus eventBus,
            final TransactionHelper transactionHelper,
            @Qualifier("entityMemberWorkflowMigrationTaskExecutor") final TaskExecutor taskExecutor) {
        _entityConfig = entityConfig;
        _memberService = memberService;
        _memberReadDataService = memberReadDataService;
        _eventWorkflowService = eventWorkflowService;
        _eventBus = eventBus;
        _transactionHelper = transactionHelper;
        _taskExecutor = taskExecutor;
    }

    /**
     * Migrate all given {@link EntityType}s. The target members on Events will be the given
     * {@link EntityMemberRole}
     */
    @Override
    public void migrateEntityTypes(final Set<EntityType> entityTypes,
            final EntityMemberRole roleFormembersOnEvents) {
        LOG.info("migration requested for entity types: {}", entityTypes);
        // Entity types are analyzed one after another on the calling thread. Only the resulting
        // jobs are handed to the executor, so they may still be running after this method returns.
        for (EntityType entityType : entityTypes) {
            migrateEntityType(entityType, roleFormembersOnEvents);
        }
    }

    private void migrateEntityType(final EntityType entityType, final EntityMemberRole roleFormembersOnEvents) {
        // The workflow configured for the type is the migration target, and both visitors dispatch
        // on it.
        final EntityMemberWorkflow workflow = _entityConfig.getEntityMemberWorkflow(entityType);

        final ImmutableMap<EntityMemberRole, EntityMemberRole> rolesToSwap = workflow
                .accept(new RolesToSwapVisitor(roleFormembersOnEvents));
        final ImmutableSet<EntityMemberRole> targetRoles = workflow.accept(new TargetRolesVisitor());
        MigrationAnalyzer analyzer = new MigrationAnalyzer(entityType, rolesToSwap, targetRoles);
        // Analysis is read-only. Changes are made only by the jobs submitted below.
        final ImmutableSetMultimap<BatchUpdate, PersonId> batchUpdates = analyzer
                .doAnalyze(_memberReadDataService);

        // asMap groups the multimap by key, so each distinct BatchUpdate yields exactly one job
        // covering all of its persons.
        for (Map.Entry<BatchUpdate, Collection<PersonId>> entries : batchUpdates.asMap().entrySet()) {
            MigrationJob job = new MigrationJob(//
                    entries.getKey(), //
                    ImmutableSet.copyOf(entries.getValue()), //
                    MIGRATION_NOTIFICATION_OPTIONS);
            // One task per batch, so the number of submitted tasks equals the number of distinct
            // batch keys.
            _taskExecutor.execute(new MigrationWorkerTask(job));
        }
    }

}
