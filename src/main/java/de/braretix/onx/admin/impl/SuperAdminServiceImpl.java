/*
 * Carries out each super admin job on the calling thread by calling the publishers, search-index
 * services, cache clients and connectors injected as fields. Composite jobs are built from the
 * single ones. For example, syncAllPermissions runs the toro, drive, chat and wiki syncs and then
 * news, and syncToroPermissions itself runs syncRoles and syncPrivacySettings. Most connector jobs
 * go through ifAvailable, which checks that service's availability first and logs a warning
 * instead of running the job. Nothing catches exceptions, so a failing step ends the whole
 * composite job. The class keeps no state of its own between calls.
 */
package de.braretix.onx.admin.impl;

import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.admin.LessResourceReloadSource;
import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.authorization.business.JustPermissionPersonRolesPublisher;
import de.braretix.onx.authorization.business.JustRolesPublisher;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.DriveChangeVersionPublisher;
import de.braretix.onx.container.business.EntityAnchorPublisher;
import de.braretix.onx.container.business.EntityItemPublishService;
import de.braretix.onx.container.business.EntityPrivacySettingsPublisher;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRolePublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.PersonType;
import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.profile.business.ProfileAttributesConfigPublisher;
import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.onx.searchnew.shared.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs the super administrator's jobs over the publishers, search services and connectors of the
 * other services. A job of another service that is not available is skipped with a warning, so
 * that the jobs that combine several services still do the rest.
 */
@Service
@ParametersAreNonnullByDefault
public class SuperAdminServiceImpl implements SuperAdminService {

    private static final Logger LOG = LoggerFactory.getLogger(SuperAdminServiceImpl.class);

    /**
     * Field injection with no constructor: every collaborator stays null until Spring has wired
     * the bean, so the jobs only work on the managed instance.
     */
    @Autowired
    private JustRolesPublisher _justRolesPublisher;
    @Autowired
    private JustPermissionPersonRolesPublisher _justPermissionPersonRolesPublisher;
    @Autowired
    private PersonRolePublisher _personRolePublisher;
    @Autowired
    private EntityPrivacySettingsPublisher _entityPrivacySettingsPublisher;
    @Autowired
    private EntityItemPublishService _entityItemPublishService;
    @Autowired
    private EntityAnchorPublisher _entityAnchorPublisher;
    @Autowired
    private DriveChangeVersionPublisher _driveChangeVersionPublisher;
    @Autowired
    private PersonService _personService;
    @Autowired
    private PersonReadWriteDataService _personDataService;
    @Autowired
    private PersonExternalIdPublisher _personExternalIdPublisher;
    @Autowired
    private ProfileAttributesConfigPublisher _profileAttributesConfigPublisher;
    @Autowired
    private ProfileAttributesChangesPublisher _profileAttributesChangesPublisher;
    @Autowired
    private PeopleInternalApiConnector _peopleConnector;
    @Autowired
    private DriveInternalApiConnector _driveConnector;
    @Autowired
    private ChatServiceInternalApiConnector _chatConnector;
    @Autowired
    private WikiInternalApiConnector _wikiConnector;
    @Autowired
    private NewsInternalApiConnector _newsConnector;
    @Autowired
    private SearchInternalApiConnector _searchConnector;
    @Autowired
    private SearchService _searchService;
    @Autowired
    private SearchIndexService _searchIndexService;
    @Autowired
    private LearnToRankService _learnToRankService;
    @Autowired
    private EhcacheClient _ehcacheClient;
    @Autowired
    private MemcachedClientCache _memcachedClientCache;
    @Autowired
    private LessResourceReloadSource _lessResourceReloadSource;
    @Autowired
    private ConfigFileService _configFileService;

    // permissions

    @Override
    public void syncAllPermissions() {
        // Toro permissions run first and the other services after them. An unavailable service
        // only logs and lets the rest continue, but an exception from any step stops the steps
        // that follow.
        syncToroPermissions();
        syncDrivePermissions();
        syncChatPermissions();
        syncWikiPermissions();
        ifAvailable("news", _newsConnector::isAvailable, _newsConnector::republishAllPermissions);
    }

    @Override
    public void syncToroPermissions() {
        syncRoles();
        // The friendship count returned by the publisher is logged between publishing the roles
        // and publishing the privacy settings.
        final int friendships = _personRolePublisher.publishAllFriendships();
        LOG.info("Published {} friendship roles.", friendships);
        syncPrivacySettings();
    }

    @Override
    public void syncDrivePermissions() {
        ifAvailable("drive", _driveConnector::isAvailable, _driveConnector::publishDrivePermissions);
    }

    @Override
    public void syncChatPermissions() {
        ifAvailable("chat", _chatConnector::isAvailable, _chatConnector::publishAllPermissions);
    }

    @Override
    public void syncWikiPermissions() {
        // The wiki and people connectors supply their availability through a method named
        // available rather than isAvailable; either fits the BooleanSupplier that ifAvailable
        // takes.
        ifAvailable("wiki", _wikiConnector::available, _wikiConnector::publishAllWikiPermissions);
    }

    @Override
    public void syncRoles() {
        // These three publishers run in sequence; only the last one returns a count, and that
        // count is logged.
        _justRolesPublisher.publishAllRoles();
        _justPermissionPersonRolesPublisher.publishAllPersonRoles();
        final int roles = _personRolePublisher.publishAllRoles();
        LOG.info("Published {} person roles.", roles);
    }

    @Override
    public void syncPrivacySettings() {
        // A local publisher, so it has no availability guard.
        _entityPrivacySettingsPublisher.republishAllEntities();
    }

    // people

    @Override
    public void syncJustPeople() {
        // syncRoles runs here and also inside syncToroPermissions, so running both jobs publishes
        // the roles twice.
        syncPersonData();
        syncRoles();
        syncProfiles();
        syncPeopleUserGroups();
    }

    @Override
    public void syncPersonData() {
        // Republishes the person tenants first, then the external id mappings.
        _personService.republishAllPersonTenants();
        _personExternalIdPublisher.publishAllMappings();
    }

    @Override
    public void syncProfiles() {
        _profileAttributesConfigPublisher.publishDynamicAttributeConfiguration();
        _profileAttributesChangesPublisher.publishAllForProfiles();
    }

    @Override
    public void syncPeopleUserGroups() {
        ifAvailable("people", _peopleConnector::available, _peopleConnector::publishAllUserGroups);
    }

    @Override
    public void reindexPeopleUserGroups() {
        ifAvailable("people", _peopleConnector::available, _peopleConnector::reindexAllUserGroups);
    }

    // drive

    @Override
    public void syncJustDrive() {
        // Each of the three steps checks drive's availability on its own, so an unavailable drive
        // service produces three warnings and no work.
        syncDriveChanges();
        syncDocuments();
        syncDrivePermissions();
    }

    @Override
    public void syncDriveChanges() {
        ifAvailable("drive", _driveConnector::isAvailable, _driveConnector::publishAllChanges);
    }

    @Override
    public void syncDriveChangeVersions() {
        // Unlike the other drive jobs, this one goes through a local publisher and is never
        // skipped for availability.
        _driveChangeVersionPublisher.publishAllDriveChangeVersions();
    }

    @Override
    public void syncDocuments() {
        ifAvailable("drive", _driveConnector::isAvailable, _driveConnector::publishAllDocuments);
    }

    @Override
    public void reindexDriveMetadata() {
        ifAvailable("drive", _driveConnector::isAvailable, _driveConnector::reindexDriveMetadata);
    }

    @Override
    public void runDriveHistoryCompactionJob() {
        ifAvailable("drive", _driveConnector::isAvailable, _driveConnector::runDriveHistoryCompactionJob);
    }

    // entities

    @Override
    public void syncEntityItems() {
        _entityItemPublishService.publishAllEntities();
    }

    @Override
    public void indexEntityAnchors() {
        _entityAnchorPublisher.publishAllEntities();
    }

    // chat and wiki

    @Override
    public void reindexChat() {
        ifAvailable("chat", _chatConnector::isAvailable, _chatConnector::reindexAll);
    }

    @Override
    public void reindexChatsInCommonCore() {
        ifAvailable("chat", _chatConnector::isAvailable, _chatConnector::reindexChatsInCommonCore);
    }

    @Override
    public void reindexChatCore() {
        ifAvailable("chat", _chatConnector::isAvailable, _chatConnector::reindexChatCore);
    }

    @Override
    public void clearAndSyncChatNodes() {
        ifAvailable("chat", _chatConnector::isAvailable, _chatConnector::clearAndSyncChatNodes);
    }

    @Override
    public void reindexWiki() {
        ifAvailable("wiki", _wikiConnector::available, _wikiConnector::reindexWiki);
    }

    @Override
    public void reindexWikiContainers() {
        ifAvailable("wiki", _wikiConnector::available, _wikiConnector::reindexWikiContainers);
    }

    @Override
    public void reindexWikiChapters() {
        ifAvailable("wiki", _wikiConnector::available, _wikiConnector::reindexWikiChapters);
    }

    @Override
    public void reindexWikiArticles() {
        ifAvailable("wiki", _wikiConnector::available, _wikiConnector::reindexWikiArticles);
    }

    // search

    @Override
    public void reindexToro() {
        // Imports every filter type the search service reports. reindex(null, …) and
        // reindexEverything also end up here.
        _searchIndexService.fullImport(_searchService.getAllFilterTypes(), true);
    }

    @Override
    public void reindexEverything() {
        // null selects all types plus the app-specific searches; afterwards the search connector
        // rebuilds all of its indexes as well.
        reindex(null, true);
        reindexSolrJustSocialCore(null);
    }

    @Override
    public void reindex(final StaticFilterType filterType) {
        // The explicit <FilterType> witness types the one-element set as ImmutableSet<FilterType>
        // instead of ImmutableSet<StaticFilterType>.
        _searchIndexService.fullImport(ImmutableSet.<FilterType>of(filterType), true);
    }

    @Override
    public void reindex(@Nullable final ImmutableSet<? extends Type> types, final boolean reindexAppSpecificSearches) {
        // Only null means all types; an empty set builds no filter types and so imports nothing.
        if (types == null) {
            reindexToro();
        } else {
            final ImmutableSet.Builder<FilterType> filterTypes = ImmutableSet.builder();
            for (final Type type : types) {
                // A type without a mapping is logged and dropped. For example, PERSON plus one
                // unmapped type imports only PROFILES.
                final FilterType filterType = toFilterType(type);
                if (filterType != null) {
                    filterTypes.add(filterType);
                } else {
                    LOG.warn("No search filter type for {}; it is not reindexed.", type.name());
                }
            }
            final Set<FilterType> toIndex = filterTypes.build();
            // Skips the import when nothing was mapped, for example for an empty set or when every
            // type is unmapped.
            if (!toIndex.isEmpty()) {
                _searchIndexService.fullImport(toIndex, true);
            }
        }
        // Runs whether or not any toro type was imported. Each of the four jobs is guarded by its
        // own availability check.
        if (reindexAppSpecificSearches) {
            reindexChat();
            reindexWiki();
            reindexDriveMetadata();
            reindexPeopleUserGroups();
        }
    }

    @Override
    public void reindexSolrJustSocialCore(@Nullable final SearchIndexType searchIndexType) {
        // null asks the search connector for a full rebuild. Neither branch checks availability
        // first.
        if (searchIndexType == null) {
            _searchConnector.reindexAll();
        } else {
            _searchConnector.reindex(searchIndexType);
        }
    }

    @Override
    public LearnToRankTriggerResult searchLTRTrain() {
        // The three learn-to-rank jobs return the service's result unchanged.
        return _learnToRankService.train();
    }

    @Override
    public LearnToRankTriggerResult searchLTRReset() {
        return _learnToRankService.reset();
    }

    @Override
    public LearnToRankTriggerResult searchLTRUpdateUpcomingFeatures() {
        return _learnToRankService.updateUpcomingFeatures();
    }

    // caches and configuration

    @Override
    public void flushCache() {
        // Ehcache is cleared before memcached. If clearAll throws, memcached is not flushed and
        // nothing is logged.
        _ehcacheClient.clearAll();
        _memcachedClientCache.flush();
        LOG.info("All caches flushed.");
    }

    @Override
    public void flushPersonCache(final PersonId personId) {
        // Waits on each removal future in turn. A failed removal is logged and the loop moves on.
        // An interrupt restores the thread's interrupt flag and returns at once, without waiting
        // on the remaining futures.
        for (final Future<Boolean> future : _personDataService.deleteFromCache(personId)) {
            try {
                future.get();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (final ExecutionException e) {
                LOG.warn("Could not remove a cache entry of person " + personId, e);
            }
        }
    }

    @Override
    public void reloadOverrideLess() {
        // If no listener is registered, the reload source only logs a warning and nothing is
        // cleared.
        _lessResourceReloadSource.reload();
    }

    @Override
    public void reloadConfigFile() {
        _configFileService.reloadConfigFile();
    }

    @CheckForNull
    private static FilterType toFilterType(final Type type) {
        // The checks run in order: entity types map through FilterTypes, PERSON maps to PROFILES,
        // WORKSTREAM maps to WORKSTREAMS, and every other type is looked up by its name. The
        // result may be null when no lookup matches, which reindex then logs and skips.
        if (type instanceof EntityType) {
            return FilterTypes.getByEntityType((EntityType) type);
        }
        if (type == PersonType.PERSON) {
            return StaticFilterType.PROFILES;
        }
        if (StaticComponentType.WORKSTREAM.equals(type)) {
            return StaticFilterType.WORKSTREAMS;
        }
        return FilterTypes.getByTypeName(type.name());
    }

    /**
     * The availability supplier is asked on every call, never cached. The service name appears
     * only in the warning.
     */
    private static void ifAvailable(final String service, final BooleanSupplier available, final Runnable job) {
        if (available.getAsBoolean()) {
            job.run();
        } else {
            LOG.warn("The {} service is not available; the job is skipped.", service);
        }
    }
}
