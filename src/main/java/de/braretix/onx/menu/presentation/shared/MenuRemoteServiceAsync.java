/*
 * Asynchronous GWT counterpart of MenuRemoteService. Each method takes the same parameters as its
 * synchronous twin plus a trailing AsyncCallback typed with that twin's return type, and returns
 * void because the result arrives later through onSuccess or onFailure. GWT pairs the two
 * interfaces by method name and signature, so a change to one must be mirrored in the other.
 */
package de.braretix.onx.menu.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendWorkstreamReadEntries;
import de.braretix.onx.menu.presentation.shared.model.ProfileMenu;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MenuRemoteServiceAsync {

    void getPageMenuLinks(AsyncCallback<ImmutableList<FrontendMenuLinkDefinition>> callback);

	void getPageMyEntityContentLinks(EntityType entityType, AsyncCallback<ImmutableList<FrontendMenuLinkDefinition>> callback);

	void getPageMenuCreateEntityInfo(AsyncCallback<MenuCreateEntityInfo> callback);

    /**
     * With a Void callback, onSuccess receives null and only signals that the call completed.
     */
    void markWorkstreamRead(ItemId workstreamId, AsyncCallback<Void> callback);

    void getWorkstreamReadEntries(
            @SuppressWarnings("rawtypes") ImmutableMap<ItemId, WorkstreamReadClientModel> readEntries,
            ImmutableSet<ItemId> workstreams, AsyncCallback<FrontendWorkstreamReadEntries> callback);
    
    void getProfileMenu(AsyncCallback<ProfileMenu> callback);

    void getAllowedSystemActions(AsyncCallback<ImmutableSet<Action>> callback);

}
