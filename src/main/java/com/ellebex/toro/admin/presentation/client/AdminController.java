/*
 * GWT RPC service interface for server-side maintenance tasks. These tasks cover permission and
 * data syncs, search reindexing, cache flushing, configuration reloads, learning-to-rank triggers
 * and the license info query. Clients call it through AdminControllerAsync, which mirrors each
 * method with a callback in place of the return value. Most methods declare ServiceException,
 * while the group from syncDrivePermissions on declares no checked exception.
 */
package com.ellebex.toro.admin.presentation.client;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.onx.searchnew.shared.model.SearchIndexType;

import javax.annotation.Nullable;

@RemoteServiceRelativePath( AdminController.URL )
public interface AdminController extends RemoteService  {
	/**
	 * Read by the annotation above, so the path the service is mapped to and the client proxy's
	 * target stay the same.
	 */
	String URL = "/admin";
	void syncAllPermissions() throws ServiceException;

	void syncJustPeople() throws ServiceException;

	void syncJustDrive() throws ServiceException;

	void flushCache() throws ServiceException;

	void reloadOverrideLess() throws ServiceException;

	void reloadConfigFile() throws ServiceException;

	void adjustEntityStatus() throws ServiceException;

	/**
	 * types may be null, and the async twin passes the same nullable set and flag before its
	 * callback.
	 */
	void reindex( @Nullable ImmutableSet<? extends Type> types, boolean force ) throws ServiceException;

	void reindexChat() throws ServiceException;

	void reindexChatsInCommonCore() throws ServiceException;

	void reindexChatCore() throws ServiceException;

	void reindexDriveMetadata() throws ServiceException;

	void syncPersonData() throws ServiceException;

	void reindexPeopleUserGroups() throws ServiceException;

	void syncPrivacySettings() throws ServiceException;

	void syncRoles() throws ServiceException;

	void syncDocuments() throws ServiceException;

	void indexEntityAnchors() throws ServiceException;

	void syncEntityItems() throws ServiceException;

	void syncPeopleUserGroups() throws ServiceException;

	void syncWikiPermissions() throws ServiceException;

	void reindexWiki() throws ServiceException;

	void reindexWikiContainers() throws ServiceException;

	void reindexWikiChapters() throws ServiceException;

	void reindexWikiArticles() throws ServiceException;

	/**
	 * The learning-to-rank methods return a result object, which the client receives through a
	 * typed callback.
	 */
	LearnToRankTriggerResult searchLTRTrain() throws ServiceException;

	LearnToRankTriggerResult searchLTRReset() throws ServiceException;

	LearnToRankTriggerResult searchLTRUpdateUpcomingFeatures() throws ServiceException;

	/**
	 * The only method here that reads data rather than starting a task.
	 */
	LicenseInfo getLicenseInfo() throws ServiceException;

	void syncDrivePermissions();

	void syncToroPermissions();

	void syncChatPermissions();

	void runDriveHistoryCompactionJob();

	void runMigrateNotificationJob();

	void syncConversationNodes();

	/**
	 * indexType may be null; it is passed through unchanged.
	 */
	void reindexSolrJustSocialCore( @Nullable SearchIndexType indexType );
}
