/*
 * Declares the synchronous side of a GWT RPC service that supplies menu data. The server
 * implements these methods, while client code calls them through MenuRemoteServiceAsync, whose
 * methods mirror these one for one with an added callback. Results are Guava immutable collections
 * and serializable link models, so a whole menu tree of links and children arrives in one
 * response. Two shared action sets let client and server code test which administrative actions
 * count as system functions.
 */
package de.braretix.onx.menu.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendWorkstreamReadEntries;
import de.braretix.onx.menu.presentation.shared.model.ProfileMenu;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * GWT resolves this relative path against the module base URL, so the servlet implementing this
 * interface has to be mapped to the matching path.
 */
@RemoteServiceRelativePath(MenuRemoteService.URL)
@ParametersAreNonnullByDefault
public interface MenuRemoteService extends RemoteService {
	
	String URL = "/menu";
	
	/**
	 * Interface fields are implicitly public static final, so this set is a constant visible to
	 * both client and server code.
	 */
	public ImmutableSet<Action> SUPER_ADMIN_PANEL_ACTIONS = ImmutableSet.of(
			StaticAction.ADMIN_SYSTEM_ADMINISTRATION,
			StaticAction.ADMIN_FLUSH_CACHE,
			StaticAction.ADMIN_RELOAD_CONFIG,
			StaticAction.ADMIN_CSV_EXPORT,
			StaticAction.ADMIN_SEARCH_REINDEX,
			StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS,
			StaticAction.ADMIN_VISIBILITY_REINDEX,
            StaticAction.ADMIN_KAFKA_ADMIN,
            StaticAction.ADMIN_SEARCH_LTR_ADMIN,
            StaticAction.ADMIN_MIGRATE_NOTIFICATIONS,
            StaticAction.ADMIN_EXPORT_MEMBER_GROUPS);
	
	/**
	 * Built from the set above plus two more actions, so anything added to the admin panel set
	 * automatically counts as a system function too.
	 */
	public ImmutableSet<Action> SYSTEM_FUNCTION_ACTIONS = ImmutableSet.<Action>builder()
		.addAll(SUPER_ADMIN_PANEL_ACTIONS)
		.add(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN)
		.add(StaticAction.ADMIN_MANAGE_TENANTS)
		.build();

	@SuppressWarnings("serial")
	@Nonnull
	ImmutableList<FrontendMenuLinkDefinition> getPageMenuLinks() throws ServiceException;

	@Nonnull
	ImmutableList<FrontendMenuLinkDefinition> getPageMyEntityContentLinks(EntityType entityType);

	@Nonnull
	MenuCreateEntityInfo getPageMenuCreateEntityInfo();

    /**
     * Returns nothing, so callers learn only whether the call succeeded or failed.
     */
    void markWorkstreamRead(ItemId workstreamId);

    /**
     * Takes the client's current read entries keyed by item id together with the workstream ids to
     * check, and answers with both the read entries and a poll ratio.
     */
    @Nonnull
    FrontendWorkstreamReadEntries getWorkstreamReadEntries(
            @SuppressWarnings("rawtypes") ImmutableMap<ItemId, WorkstreamReadClientModel> readEntries,
            ImmutableSet<ItemId> workstreams);

    @Nonnull
    ProfileMenu getProfileMenu() throws ServiceException;

	@Nonnull
    ImmutableSet<Action> getAllowedSystemActions() throws ServiceException;
}
