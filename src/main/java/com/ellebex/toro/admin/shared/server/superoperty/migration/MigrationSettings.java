/*
 * Declares the migration settings read by import and export code: flags for importing persons and
 * user groups, cron expressions for the import queue, user deactivation and LDAP export jobs, a
 * batch size, a deactivation age in days, and default entity id sets and static roles for imports.
 */
package com.ellebex.toro.admin.shared.server.superoperty.migration;

import com.ellebex.superoperty.Property;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public interface MigrationSettings {

	String PATH_MIGRATION = "Settings/Migration";

	/**
	 * Both subpaths are built from PATH_MIGRATION, so this one resolves to
	 * Settings/Migration/Import and changing the root moves the import and export paths with it.
	 */
	String PATH_MIGRATION_IMPORT = PATH_MIGRATION + "/Import";

	String PATH_MIGRATION_EXPORT = PATH_MIGRATION + "/Export";

	/** Import Parameters */

	boolean isImportPersonsEnabled();

	boolean isImportUserGroupsEnabled();

	String getImportQueueCronJobExpression();

	Property getImportQueueCronJobExpressionProperty();

	int getMigrationBatchSize();

	boolean isDeactivateNotImportedUsersEnabled();

	int getDeactivateNotImportedUsersAfterDays();

	Property getDeactivateNotImportedUsersCronJobExpressionProperty();

	@Nonnull
	ImmutableSet<EntityId> getImportMembershipDefaultEntityIds();

	@Nonnull
	ImmutableSet<EntityId> getImportPassiveSubscriptionDefaultEntityIds();

	@Nonnull
	ImmutableSet<EntityId> getImportRecommendedSubscriptionDefaultEntityIds();

	@Nonnull
	ImmutableSet<String> getImportDefaultStaticRoles();

	/** Export Parameters */

	@Nonnull
	String getLdapExportCronJobExpression();

	@Nonnull
	Property getLdapExportCronJobExpressionProperty();

}
