/*
 * Serves the server side of the admin RPC interface: each operation looks up the current user's
 * authorization context and checks one static admin action on it. Only once that check returns
 * does it forward the call to a backing service. Most operations go to the super admin service,
 * while license info, the notification migration and the entity status adjustment each go to their
 * own service. The five collaborators are set once through the constructor and held in final
 * fields, so the bean keeps no per-request state, and the authorization context is fetched anew on
 * every call.
 */
package com.ellebex.toro.admin.presentation.server;

import com.ellebex.toro.admin.presentation.client.AdminController;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.notifications.business.NotificationMigrationService;
import de.braretix.onx.process.business.ProcessAdministrationService;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.onx.searchnew.shared.model.SearchIndexType;

import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

@Service
public class AdminControllerImpl implements AdminController {

    /**
     * Source of the per-call authorization context; read through authCtx() by every operation.
     */
    private final SessionAuthorizationContextProvider _authorizationContextProvider;
    private final ProcessAdministrationService _processAdministrationService;
    private final NotificationMigrationService _notificationMigrationService;
    private final SuperAdminService _superAdminService;
    private final LicenseService _licenseService;

    /**
     * Spring supplies all collaborators through this constructor; none is replaced afterwards.
     */
    public AdminControllerImpl(final SessionAuthorizationContextProvider authorizationContextProvider,
        final ProcessAdministrationService processAdministrationService,
        final NotificationMigrationService notificationMigrationService,
        final SuperAdminService superAdminService,
        final LicenseService licenseService) {
        _authorizationContextProvider = authorizationContextProvider;
        _processAdministrationService = processAdministrationService;
        _notificationMigrationService = notificationMigrationService;
        _superAdminService = superAdminService;
        _licenseService = licenseService;
    }

    /**
     * The sync operations share the ADMIN_KAFKA_ADMIN action, and the check comes first so the
     * service is reached only after it returns normally.
     */
    @Override
    public void syncAllPermissions() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncAllPermissions();
    }

    @Override
    public void syncJustPeople() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncJustPeople();
    }

    @Override
    public void syncJustDrive() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncJustDrive();
    }

    /**
     * flushCache and reloadOverrideLess are both gated by ADMIN_FLUSH_CACHE, so granting that
     * action allows both.
     */
    @Override
    public void flushCache() {
        authCtx().check(StaticAction.ADMIN_FLUSH_CACHE);
        _superAdminService.flushCache();
    }

    @Override
    public void reloadOverrideLess() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_FLUSH_CACHE);
        _superAdminService.reloadOverrideLess();
    }

    @Override
    public void reloadConfigFile() {
        authCtx().check(StaticAction.ADMIN_RELOAD_CONFIG);
        _superAdminService.reloadConfigFile();
    }

    /**
     * Looked up on each call rather than stored, so every check runs against the user of the call
     * being served.
     */
    private AuthorizationContext authCtx() {
        return _authorizationContextProvider.getAuthorizationContextForCurrentUser();
    }

    /**
     * The only operation here that checks no action; instead the current context itself is handed
     * to the process administration service.
     */
    @Override
    public void adjustEntityStatus() {
        _processAdministrationService.adjustEntityStatus(authCtx());
    }

    /**
     * Both the set of search types and the flag reach the super admin service unchanged; the
     * controller neither filters nor validates the set.
     */
    @Override
    public void reindex(final ImmutableSet<? extends Type> searchTypes, final boolean reindexAppSpecificSearches) {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindex(searchTypes,reindexAppSpecificSearches);
    }

    @Override
    public void reindexChat() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexChat();
    }

    @Override
    public void reindexChatsInCommonCore() {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexChatsInCommonCore();
    }

    @Override
    public void reindexChatCore() {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexChatCore();
    }

    @Override
    public void reindexDriveMetadata() {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexDriveMetadata();
    }

    @Override
    public void syncPersonData() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncPersonData();
    }

    @Override
    public void syncPrivacySettings() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncPrivacySettings();
    }

    @Override
    public void syncRoles() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncRoles();
    }

    @Override
    public void syncDrivePermissions() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncDrivePermissions();
    }

    @Override
    public void syncPeopleUserGroups() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncPeopleUserGroups();
    }

    @Override
    public void syncWikiPermissions() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncWikiPermissions();
    }

    @Override
    public void reindexWiki() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexWiki();
    }

    @Override
    public void reindexWikiContainers() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexWikiContainers();
    }

    @Override
    public void reindexWikiChapters() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexWikiChapters();
    }

    @Override
    public void reindexWikiArticles() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexWikiArticles();
    }

    @Override
    public void syncToroPermissions() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncToroPermissions();
    }

    @Override
    public void syncChatPermissions() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncChatPermissions();
    }

    /**
     * The only operation gated by ADMIN_SYSTEM_ADMINISTRATION.
     */
    @Override
    public void runDriveHistoryCompactionJob() {
        authCtx().check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
        _superAdminService.runDriveHistoryCompactionJob();
    }

    @Override
    public void reindexPeopleUserGroups() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexPeopleUserGroups();
    }

    @Override
    public void syncDocuments() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncDocuments();
    }

    @Override
    public void indexEntityAnchors() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.indexEntityAnchors();
    }

    @Override
    public void syncEntityItems() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncEntityItems();
    }

    /**
     * The three learn-to-rank operations share ADMIN_SEARCH_LTR_ADMIN and return the service's
     * trigger result to the client unchanged.
     */
    @Override
    public LearnToRankTriggerResult searchLTRTrain() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_LTR_ADMIN);
        return _superAdminService.searchLTRTrain();
    }

    @Override
    public LearnToRankTriggerResult searchLTRReset() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_LTR_ADMIN);
        return _superAdminService.searchLTRReset();
    }

    @Override
    public LearnToRankTriggerResult searchLTRUpdateUpcomingFeatures() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_SEARCH_LTR_ADMIN);
        return _superAdminService.searchLTRUpdateUpcomingFeatures();
    }

    /**
     * Read from the license service rather than the super admin service, and gated by
     * ADMIN_IMPORT_EXTERNAL_PERSONS.
     */
    @Override
    public LicenseInfo getLicenseInfo() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);
        return _licenseService.getLicenseInfo();
    }

    /**
     * The only user of the notification migration service, gated by its own
     * ADMIN_MIGRATE_NOTIFICATIONS action.
     */
    @Override
    @Deprecated
    public void runMigrateNotificationJob() {
        authCtx().check(StaticAction.ADMIN_MIGRATE_NOTIFICATIONS);
        _notificationMigrationService.startMigrate();
    }

    /**
     * Exposed as syncConversationNodes but forwarded to clearAndSyncChatNodes on the super admin
     * service.
     */
    @Override
    public void syncConversationNodes() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.clearAndSyncChatNodes();
    }

    /**
     * A null index type is accepted and passed through unchanged; how null is handled is up to the
     * service.
     */
    @Override
    public void reindexSolrJustSocialCore(@Nullable SearchIndexType searchIndexType) {
        authCtx().check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexSolrJustSocialCore(searchIndexType);
    }
}
