/*
 * Factory contract for the menu's client side. It builds the presenter and view for the own-drafts
 * menu, hands out the async remote service, creates a read-marker widget for a given workstream id
 * and exposes a workstream read mediator. The view method takes the presenter as an argument, so
 * callers build the presenter first and then pass it in.
 */
package de.braretix.onx.menu.presentation.client;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.client.ui.MyEntityDraftsMenuView;
import de.braretix.onx.menu.presentation.shared.MenuRemoteServiceAsync;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MenuClientFactory
{
	@Nonnull
	MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter myDraftsMenuPresenter(boolean autoHide,
																																						ExpandStatus expandStatus,
																																						boolean hasChildren);

	@Nonnull
	MyEntityDraftsMenuView myDraftsMenuView(
			MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter presenter,
			String label,
			ExpandStatus expandStatus,
			boolean hasChildren);

	@Nonnull
	MenuRemoteServiceAsync remoteService();

	@Nonnull
	IsWidget createWorkstreamReadMarker(ItemId workstreamId);

	@Nonnull
	WorkstreamReadMediator workstreamReadMediator();
}
