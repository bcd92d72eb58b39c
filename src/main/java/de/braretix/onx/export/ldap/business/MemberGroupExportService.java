/*
 * Exports the member groups of every entity type handled by the exporters in one background run,
 * while the member group and member role update consumers are paused. The trigger starts a
 * single-thread task guarded by a flag, so runs never overlap. The task collects the handled
 * types, loads each type's entity ids and cuts them into partitions. For each partition it loads
 * the entities and their members, groups the members by entity, and hands that map to every
 * exporter. The consumers are resumed whether the run ends normally or with an exception.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityReadDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes all member groups of the handled entity types to the directory, replacing their members.
 * The export runs in the background; the update consumers are paused meanwhile so that no single
 * update interleaves with it, and resumed afterwards (the updates that came in are then applied).
 */
@ParametersAreNonnullByDefault
public class MemberGroupExportService {

    private static final Logger LOG = LoggerFactory.getLogger(MemberGroupExportService.class);

    /**
     * Entities whose members are loaded in one go.
     */
    private static final int PARTITION_SIZE = 500;

    private final EntityService _entityService;
    private final EntityReadDataService _entityReadDataService;
    private final EntityMemberService _entityMemberService;
    private final MemberRoleExportUpdateConsumer _memberRoleExportUpdateConsumer;
    private final MemberGroupExportUpdateConsumer _memberGroupExportUpdateConsumer;
    private final ImmutableList<LDAPMemberGroupExporter> _exporters;
    /**
     * With one worker thread, submitted exports run one after another; together with _running, at
     * most one is queued or running at any time.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "member-group-export"));
    /**
     * Set before the task is submitted and cleared only in the task's finally block, so it stays
     * true for the whole run.
     */
    private final AtomicBoolean _running = new AtomicBoolean();

    public MemberGroupExportService(final EntityService entityService,
            final EntityReadDataService entityReadDataService, final EntityMemberService entityMemberService,
            final MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer,
            final MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer,
            final List<LDAPMemberGroupExporter> exporters) {
        _entityService = entityService;
        _entityReadDataService = entityReadDataService;
        _entityMemberService = entityMemberService;
        _memberRoleExportUpdateConsumer = memberRoleExportUpdateConsumer;
        _memberGroupExportUpdateConsumer = memberGroupExportUpdateConsumer;
        // Copied once; this order is the order in which each partition is handed to the exporters.
        _exporters = ImmutableList.copyOf(exporters);
    }

    /**
     * Starts the full export in the background; does nothing while one is running.
     */
    public void triggerFullMemberGroupExport() {
        // compareAndSet lets exactly one of several concurrent callers win; the others return at
        // once instead of queuing a second export.
        if (!_running.compareAndSet(false, true)) {
            LOG.info("Full member group export is already running.");
            return;
        }
        _executor.execute(() -> {
            try {
                fullMemberGroupExport();
            } catch (final RuntimeException e) {
                LOG.error("Full member group export failed.", e);
            } finally {
                // Runs on success and on failure, so a failed export does not block later
                // triggers.
                _running.set(false);
            }
        });
    }

    private void fullMemberGroupExport() {
        LOG.info("Starting full member group export.");
        // Both consumers are paused before anything is read, and are resumed in the reverse order
        // in the finally block below.
        _memberGroupExportUpdateConsumer.pause();
        _memberRoleExportUpdateConsumer.pause();
        try {
            // The set drops duplicate types, so a type handled by several exporters has its ids
            // loaded only once.
            final ImmutableSet<EntityType> types = _exporters.stream()
                    .map(LDAPMemberGroupExporter::getHandledEntityType)
                    .collect(ImmutableSet.toImmutableSet());
            for (final EntityType type : types) {
                // Iterables.partition yields lists of at most PARTITION_SIZE ids; 1,234 ids give
                // partitions of 500, 500 and 234.
                for (final List<EntityId> ids : Iterables.partition(_entityService.getEntityIdsByType(type),
                        PARTITION_SIZE)) {
                    // The copy to a set drops duplicate ids inside a partition.
                    exportPartition(type, ImmutableSet.copyOf(ids));
                }
            }
        } finally {
            // In finally, so an exception from a service or an exporter never leaves the consumers
            // paused.
            _memberRoleExportUpdateConsumer.resume();
            _memberGroupExportUpdateConsumer.resume();
        }
        LOG.info("Full member group export finished.");
    }

    private void exportPartition(final EntityType type, final ImmutableSet<EntityId> ids) {
        // Ids with no entity in the returned map are dropped in the loop below.
        final Map<EntityId, DBEntity> entities = _entityService.getByIds(ids);
        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> members =
                _entityMemberService.getEntityMembersByEntityIds(ids);
        final ImmutableListMultimap.Builder<DBEntity, EntityMemberWithPerson> byEntity = ImmutableListMultimap.builder();
        // The multimap is built only from member entries, so an entity without members is not a
        // key of the result.
        members.forEach((entityId, member) -> {
            final DBEntity entity = entities.get(entityId);
            if (entity != null) {
                byEntity.put(entity, member);
            }
        });
        final ImmutableListMultimap<DBEntity, EntityMemberWithPerson> membersByEntity = byEntity.build();
        for (final LDAPMemberGroupExporter exporter : _exporters) {
            // Every exporter receives every type's partition together with the type; the exporter
            // receives the type and can act on it.
            exporter.fullMemberGroupExport(type, membersByEntity);
        }
    }

    @PreDestroy
    public void shutdown() {
        // shutdownNow interrupts the worker thread; a running export stops only if the code it is
        // in reacts to the interrupt.
        _executor.shutdownNow();
    }
}
