/*
 * Gives browser code one shared entry point to the admin RPC interface. The first getInstance call
 * builds an asynchronous proxy for AdminController, and every method then hands its arguments and
 * callback to that proxy unchanged. Nothing is checked or transformed here, so results and
 * failures reach the caller only through the callback it passed. Each method returns as soon as
 * the request is handed off. Work that must follow an operation therefore belongs in the
 * callback's success path, not after the call.
 */
package com.ellebex.toro.admin.presentation.ui;

import com.ellebex.toro.admin.presentation.client.AdminController;
import com.ellebex.toro.admin.presentation.client.AdminControllerAsync;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.onx.searchnew.shared.model.SearchIndexType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class AdminMediator implements AdminControllerAsync {

    /**
     * Starts null and is filled on the first getInstance call; later calls reuse the same mediator
     * and therefore the same proxy.
     */
    private static volatile AdminMediator _instance = null;
    /**
     * Built once in the constructor and shared by every forwarded call.
     */
    private final AdminControllerAsync _adminServiceProxy;

    /**
     * Private so that getInstance is the only way to obtain a mediator.
     */
    private AdminMediator() {
        // GWT.create on the synchronous interface yields the generated asynchronous proxy, which
        // is why the field is typed as AdminControllerAsync.
        _adminServiceProxy = GWT.create(AdminController.class);
        // The proxy is given the "/admin" path before any call goes through it, so no forwarded
        // call is made on an unconfigured proxy.
        UrlUtil.setRemoteServiceUrl(_adminServiceProxy, "/admin");
    }

    /**
     * Creates the mediator lazily: the first call constructs it, and each later call returns the
     * stored instance.
     */
    public static AdminMediator getInstance() {
        if (_instance == null) {
            _instance = new AdminMediator();
        }
        return _instance;
    }

    @Override
    public void flushCache(final AsyncCallback<Void> cb) {
        _adminServiceProxy.flushCache(cb);
    }

    @Override
    public void reloadOverrideLess(final AsyncCallback<Void> cb) throws ServiceException {
        _adminServiceProxy.reloadOverrideLess(cb);
    }

    @Override
    public void reloadConfigFile(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reloadConfigFile(callback);
    }

    @Override
    public void adjustEntityStatus(final AsyncCallback<Void> callback) {
        _adminServiceProxy.adjustEntityStatus(callback);
    }

    /**
     * The flag arrives on the server as its reindexAppSpecificSearches argument, matched by
     * position, not by name.
     */
    @Override
    public void reindex(final ImmutableSet<? extends Type> searchTypes, final boolean reindexOtherAppSearches, final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindex(searchTypes,reindexOtherAppSearches,callback);
    }

    @Override
    public void reindexChat(@Nonnull final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexChat(callback);
    }

    @Override
    public void reindexChatsInCommonCore(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexChatsInCommonCore(callback);
    }

    @Override
    public void reindexChatCore(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexChatCore(callback);
    }

    @Override
    public void reindexDriveMetadata(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexDriveMetadata(callback);
    }

    @Override
    public void syncPersonData(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncPersonData(callback);
    }

    @Override
    public void syncPrivacySettings(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncPrivacySettings(callback);
    }

    @Override
    public void syncRoles(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncRoles(callback);
    }

    @Override
    public void syncDocuments(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncDocuments(callback);
    }

    @Override
    public void indexEntityAnchors(final AsyncCallback<Void> callback) {
        _adminServiceProxy.indexEntityAnchors(callback);
    }

    @Override
    public void syncEntityItems(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncEntityItems(callback);
    }

    @Override
    public void syncPeopleUserGroups(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncPeopleUserGroups(callback);
    }

    @Override
    public void syncWikiPermissions(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncWikiPermissions(callback);
    }

    @Override
    public void reindexWiki(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexWiki(callback);
    }

    @Override
    public void reindexWikiContainers(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexWikiContainers(callback);
    }

    @Override
    public void reindexWikiChapters(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexWikiChapters(callback);
    }

    @Override
    public void reindexWikiArticles(final AsyncCallback<Void> callback) throws ServiceException {
        _adminServiceProxy.reindexWikiArticles(callback);
    }

    @Override
    public void reindexPeopleUserGroups(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexPeopleUserGroups(callback);
    }

    /**
     * The learn-to-rank calls deliver the server's LearnToRankTriggerResult to the callback's
     * success method.
     */
    @Override
    public void searchLTRTrain(final AsyncCallback<LearnToRankTriggerResult> callback) {
        _adminServiceProxy.searchLTRTrain(callback);
    }

    @Override
    public void searchLTRReset(final AsyncCallback<LearnToRankTriggerResult> callback) {
        _adminServiceProxy.searchLTRReset(callback);
    }

    @Override
    public void searchLTRUpdateUpcomingFeatures(final AsyncCallback<LearnToRankTriggerResult> callback) {
        _adminServiceProxy.searchLTRUpdateUpcomingFeatures(callback);
    }

    /**
     * The LicenseInfo handed to the callback is the type that LicenseInfoPopup takes to render the
     * license details.
     */
    @Override
    public void getLicenseInfo(final AsyncCallback<LicenseInfo> callback) {
        _adminServiceProxy.getLicenseInfo(callback);
    }

    @Override
    public void syncDrivePermissions(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncDrivePermissions(callback);
    }

    @Override
    public void syncToroPermissions(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncToroPermissions(callback);
    }

    @Override
    public void syncChatPermissions(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncChatPermissions(callback);
    }

    @Override
    public void runDriveHistoryCompactionJob(final AsyncCallback<Void> callback) {
        _adminServiceProxy.runDriveHistoryCompactionJob(callback);
    }

    /**
     * Reaches the server operation that is marked deprecated and runs the notification migration.
     */
    @Override
    public void runMigrateNotificationJob(final AsyncCallback<Void> callback) {
        _adminServiceProxy.runMigrateNotificationJob(callback);
    }

    /**
     * On the server this clears and resyncs chat nodes, despite the conversation name.
     */
    @Override
    public void syncConversationNodes(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncConversationNodes(callback);
    }

    @Override
    public void syncAllPermissions(final AsyncCallback<Void> cb) {
        _adminServiceProxy.syncAllPermissions(cb);
    }

    @Override
    public void syncJustDrive(final AsyncCallback<Void> cb) {
        _adminServiceProxy.syncJustDrive(cb);
    }

    @Override
    public void syncJustPeople(final AsyncCallback<Void> cb) {
        _adminServiceProxy.syncJustPeople(cb);
    }

    /**
     * Null is a permitted index type and travels to the server as is.
     */
    @Override
    public void reindexSolrJustSocialCore(@Nullable SearchIndexType searchIndexType, AsyncCallback<Void> callback) {
        _adminServiceProxy.reindexSolrJustSocialCore(searchIndexType,callback);
    }

}
