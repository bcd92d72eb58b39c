/*
 * Wires the menu's client objects together. It builds one async remote service pointed at the
 * /menu path, and one read mediator on top of that service and the shared event manager, then
 * reuses both for its whole lifetime. Presenters and views are built new on each call. Every read
 * marker it creates receives the same mediator instance.
 */
package de.braretix.onx.menu.presentation.client.impl;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.client.MenuClientFactory;
import de.braretix.onx.menu.presentation.client.WorkstreamReadMediator;
import de.braretix.onx.menu.presentation.client.presenter.MyEntityDraftsMenuPresenterImpl;
import de.braretix.onx.menu.presentation.client.ui.MyEntityDraftsMenuIconLink;
import de.braretix.onx.menu.presentation.client.ui.MyEntityDraftsMenuView;
import de.braretix.onx.menu.presentation.client.ui.WorkstreamReadMarker;
import de.braretix.onx.menu.presentation.shared.MenuRemoteService;
import de.braretix.onx.menu.presentation.shared.MenuRemoteServiceAsync;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;

public class MenuClientFactoryImpl implements MenuClientFactory
{

	private final ClientFactory _factory;
	/**
	 * Initialized as a field so that it is already set when the constructor body runs; the
	 * mediator built in the constructor depends on it being non-null.
	 */
	private final MenuRemoteServiceAsync _remoteService = createRemoteService();
	private final WorkstreamReadMediator _workstreamReadMediator;

	public MenuClientFactoryImpl(@Nonnull final ClientFactory factory)
	{
		_factory = factory;
		_workstreamReadMediator = new WorkstreamReadMediatorImpl(_remoteService, factory.eventManager());
	}

	@Nonnull
	private static MenuRemoteServiceAsync createRemoteService()
	{
		final MenuRemoteServiceAsync remoteService = GWT.create(MenuRemoteService.class);
		// Points the GWT-generated proxy at the /menu endpoint before the service is stored or
		// handed out.
		UrlUtil.setRemoteServiceUrl(remoteService, "/menu");
		return remoteService;
	}

	@Override
	public MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter myDraftsMenuPresenter(
			final boolean autoHide,
			final ExpandStatus expandStatus,
			final boolean hasChildren)
	{
		return new MyEntityDraftsMenuPresenterImpl(_factory, autoHide, expandStatus, hasChildren);
	}

	@Override
	public MyEntityDraftsMenuView myDraftsMenuView(
			final MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter presenter,
			final String label,
			final ExpandStatus expandStatus,
			final boolean hasChildren)
	{
		return new MyEntityDraftsMenuIconLink(presenter, label, expandStatus, hasChildren);
	}

	@Override
	public MenuRemoteServiceAsync remoteService()
	{
		return _remoteService;
	}

	@Override
	public IsWidget createWorkstreamReadMarker(final ItemId workstreamItemId)
	{
		// Each call creates a new marker, but every marker gets the single mediator held by this
		// factory.
		return new WorkstreamReadMarker(workstreamItemId, _workstreamReadMediator);
	}

	@Override
	public WorkstreamReadMediator workstreamReadMediator()
	{
		return _workstreamReadMediator;
	}
}
