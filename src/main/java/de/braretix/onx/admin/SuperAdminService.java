package de.braretix.onx.admin;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.onx.searchnew.shared.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The maintenance jobs of the super administrator: publishing all data again to the other services
 * (sync), rebuilding search indexes (reindex), flushing caches and reloading configuration. The
 * callers check the permissions; the jobs run synchronously.
 */
public interface SuperAdminService {

    // permissions

    /** All permissions: toro, drive, chat, wiki and news. */
    void syncAllPermissions();

    /** The roles, person roles, friendships and privacy settings of toro. */
    void syncToroPermissions();

    /**
     * Skipped with a warning while the drive service is not available. The chat, wiki and people
     * jobs below behave the same way for their services.
     */
    void syncDrivePermissions();

    void syncChatPermissions();

    void syncWikiPermissions();

    /** The roles and the role assignments of the persons. */
    void syncRoles();

    /** The visibility settings of all entities. */
    void syncPrivacySettings();

    // people

    /** Everything the people service needs: person data, roles, profiles and user groups. */
    void syncJustPeople();

    /** The tenants and external ids of the persons. */
    void syncPersonData();

    /** The profile attribute configuration and the profile attributes of all persons. */
    void syncProfiles();

    void syncPeopleUserGroups();

    /**
     * Rebuilds the user group search of the people service. It is also run by reindex when the
     * searches of the other services are included.
     */
    void reindexPeopleUserGroups();

    // drive

    /** Changes, documents and permissions of drive. */
    void syncJustDrive();

    void syncDriveChanges();

    /**
     * Unlike the other drive jobs, the versions are published from toro itself. This job therefore
     * runs even while the drive service is not available.
     */
    void syncDriveChangeVersions();

    void syncDocuments();

    void reindexDriveMetadata();

    void runDriveHistoryCompactionJob();

    // entities

    void syncEntityItems();

    void indexEntityAnchors();

    // chat and wiki

    void reindexChat();

    void reindexChatsInCommonCore();

    void reindexChatCore();

    void clearAndSyncChatNodes();

    void reindexWiki();

    void reindexWikiContainers();

    void reindexWikiChapters();

    void reindexWikiArticles();

    // search

    /** The search index of toro. */
    void reindexToro();

    /** The search indexes of toro and of all other services. */
    void reindexEverything();

    /**
     * Rebuilds the toro search index for this one filter type only. The searches of the other
     * services are left alone.
     */
    void reindex(@Nonnull StaticFilterType filterType);

    /**
     * @param types the types to index again; null for all
     * @param reindexAppSpecificSearches whether the searches of the other services are rebuilt too
     */
    void reindex(@Nullable ImmutableSet<? extends Type> types, boolean reindexAppSpecificSearches);

    /**
     * @param searchIndexType the types to index again in the search service; null for all
     */
    void reindexSolrJustSocialCore(@Nullable SearchIndexType searchIndexType);

    /**
     * The learn-to-rank jobs hand back the result of the trigger and never return null.
     */
    @Nonnull
    LearnToRankTriggerResult searchLTRTrain();

    @Nonnull
    LearnToRankTriggerResult searchLTRReset();

    @Nonnull
    LearnToRankTriggerResult searchLTRUpdateUpcomingFeatures();

    // caches and configuration

    /** Empties all caches. */
    void flushCache();

    /** Removes the cached data of the person. */
    void flushPersonCache(@Nonnull PersonId personId);

    /** Reads the customer's override styles again. */
    void reloadOverrideLess();

    /**
     * Reads the configuration file again.
     */
    void reloadConfigFile();
}
