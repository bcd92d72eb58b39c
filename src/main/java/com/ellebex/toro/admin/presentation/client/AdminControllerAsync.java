/*
 * Asynchronous GWT counterpart of AdminController. Each service method appears under the same name
 * with the same leading parameters, plus a trailing AsyncCallback. The callback's type matches the
 * service return type, with Void for void methods. Calls return at once, and the result or a
 * failure arrives later through the callback. Methods are matched by name and parameters, so their
 * order here does not need to follow the service interface. Adding or changing a service method
 * needs a matching change here.
 */
package com.ellebex.toro.admin.presentation.client;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.onx.searchnew.shared.model.SearchIndexType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface AdminControllerAsync {
	void syncAllPermissions( AsyncCallback< Void > callback );

	void syncJustPeople( AsyncCallback< Void > callback );

	void syncJustDrive( AsyncCallback< Void > callback );

	void flushCache( AsyncCallback< Void > callback );

	/**
	 * The result still arrives through the callback, as for every other method here.
	 */
	void reloadOverrideLess( AsyncCallback< Void > callback ) throws ServiceException;

	void reloadConfigFile( AsyncCallback< Void > callback );

	void adjustEntityStatus( AsyncCallback< Void > callback );

	/**
	 * The callback is last, after the nullable type set and the force flag that are passed to the
	 * server.
	 */
	void reindex( @Nullable ImmutableSet<? extends Type> types, boolean force, @Nonnull AsyncCallback< Void > callback );

	void reindexChat( @Nonnull AsyncCallback< Void > callback );

	void reindexChatsInCommonCore( @Nonnull AsyncCallback< Void > callback );

	void reindexChatCore( @Nonnull AsyncCallback< Void > callback );

	void reindexDriveMetadata( @Nonnull AsyncCallback< Void > callback );

	void syncPersonData( @Nonnull AsyncCallback< Void > callback );

	void syncPrivacySettings( @Nonnull AsyncCallback< Void > callback );

	void syncRoles( AsyncCallback< Void > callback );

	void syncDocuments( AsyncCallback< Void > callback );

	void indexEntityAnchors( AsyncCallback< Void > callback );

	void syncEntityItems( AsyncCallback< Void > callback );

	void syncPeopleUserGroups( AsyncCallback< Void > callback );

	void syncWikiPermissions( AsyncCallback< Void > callback );

	void reindexWiki( AsyncCallback< Void > callback );

	void reindexWikiContainers( AsyncCallback< Void > callback );

	void reindexWikiChapters( AsyncCallback< Void > callback );

	void reindexWikiArticles( AsyncCallback< Void > callback );

	void reindexPeopleUserGroups( AsyncCallback< Void > callback );

	/**
	 * Typed with LearnToRankTriggerResult, so onSuccess receives the server's result object rather
	 * than Void.
	 */
	void searchLTRTrain( AsyncCallback<LearnToRankTriggerResult> callback );

	void searchLTRReset( AsyncCallback<LearnToRankTriggerResult> callback );

	void searchLTRUpdateUpcomingFeatures( AsyncCallback<LearnToRankTriggerResult> callback );

	/**
	 * onSuccess receives the LicenseInfo returned by the server method.
	 */
	void getLicenseInfo( AsyncCallback< LicenseInfo > callback );

	void syncDrivePermissions( AsyncCallback< Void > callback );

	void syncToroPermissions( AsyncCallback< Void > callback );

	void syncChatPermissions( AsyncCallback< Void > callback );

	void runDriveHistoryCompactionJob( AsyncCallback< Void > callback );

	void runMigrateNotificationJob( AsyncCallback< Void > callback );

	void syncConversationNodes( AsyncCallback< Void > callback );

	/**
	 * The nullable index type comes first and the callback last, following the same layout as the
	 * other methods.
	 */
	void reindexSolrJustSocialCore( @Nullable SearchIndexType indexType, AsyncCallback< Void > callback );
}
