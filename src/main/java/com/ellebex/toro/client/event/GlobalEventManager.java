/*
 * Connects the in-app EventManager with the page-wide JavaScript bus wrapped by GlobalEventBus, in
 * both directions. One shared instance is set up through init, which stores the bus and services
 * from the client factory and then subscribes handlers: item updates from the bus become local
 * EntityChangedEvents, version release requests open review popups, and local just-context search
 * toggles are forwarded to the bus. The fire methods build EventPayload objects with fixed keys
 * and send them out. The public ones do nothing until init has stored a bus.
 */
package com.ellebex.toro.client.event;

import com.ellebex.toro.client.event.GlobalEventBus.Callback;
import com.ellebex.toro.client.event.GlobalEventBus.EventPayload;
import com.ellebex.toro.client.event.GlobalEventBus.GlobalEvent;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.LoggingUtil;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.events.ToggleJustContextSearchEvent;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.presentation.client.presenter.EntityReleaseStatePopupPresenter;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.person.presentation.client.ui.ReviewsView.PopupClosedCallback;
import de.braretix.onx.person.presentation.client.ui.ReviewsView.Presenter;
import de.braretix.onx.person.presentation.client.ui.presenter.DeclinedReviewsPresenter;
import de.braretix.onx.person.presentation.client.ui.presenter.PublishedReviewsPresenter;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/** enables communication between different components. */
@ParametersAreNonnullByDefault
public class GlobalEventManager
{

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static GlobalEventManager _instance;

	/**
	 * Null until init runs; the public fire methods check it and silently drop events before then.
	 */
	private GlobalEventBus _eventBus;

	/**
	 * Both are taken from the client factory in init and read each time a review popup is built.
	 */
	private EntityVersionClientFactory _entityVersionClientFactory;
	private DateFormatter _dateFormatter;

	private GlobalEventManager()
	{
	}

	/**
	 * Creates the instance on first call; init is separate, so a caller may get an instance whose
	 * bus is still null.
	 */
	@Nonnull
	public static GlobalEventManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new GlobalEventManager();
		}
		return _instance;
	}

	/**
	 * Must run before events are fired or received; the fields are assigned first because the
	 * registration steps use _eventBus, and the popup handlers read the factory fields when their
	 * events arrive.
	 */
	public void init(final GlobalEventBus eventBus, final ClientFactory clientFactory)
	{
		_eventBus = eventBus;
		_entityVersionClientFactory = clientFactory.entityVersionFactory();
		_dateFormatter = clientFactory.dateFormatter();
		final EventManager eventManager = clientFactory.eventManager();

		registerJustContextNavigationHandlers(eventManager);
		registerEventHandler(clientFactory);
		registerItemChangedEvent(eventManager);
	}

	private void registerItemChangedEvent(final EventManager eventManager)
	{
		// The payload's string form is parsed as an item id; parseSafe yields null for text it
		// cannot parse, which is then only logged at debug level.
		_eventBus.addEventHandler(
			GlobalEventBus.GlobalEvent.ITEM_UPDATED_EVENT, (event, payload) -> {
				final ItemId itemId = ItemId.parseSafe(payload.toString());
				if (itemId != null)
				{
					// Only entity ids reach the local EventManager, as an EntityChangedEvent with
					// a null second argument; any other item kind falls to visitDefault and is
					// ignored. The visitor's Optional results are discarded.
					itemId.accept(new DefaultItemIdVisitor<Optional<Object>>()
					{

						@Override
						public Optional<Object> visit(final EntityId entityId)
						{
							eventManager.handleEvent(new EntityChangedEvent(entityId, null));
							return Optional.empty();
						}

						@Override
						public Optional<Object> visitDefault(@Nonnull final ItemId itemId)
						{
							return Optional.empty();
						}
					});
				}
				else
				{
					LoggingUtil.debug("could not parse itemId ", payload.toString());
				}
			});
	}

	private void registerEventHandler(final ClientFactory clientFactory)
	{
		// The three release popup handlers share one flow: parse the payload's string form as an
		// EntityVersionId, fetch its review data, and show a presenter for it. A null id or a null
		// result shows nothing. They differ only in the presenter: release state, declined reviews
		// or published reviews.
		_eventBus.addEventHandler(
			GlobalEventBus.GlobalEvent.OPEN_VERSION_RELEASE_REQUEST_POPUP, (event, payload) -> {
				final EntityVersionId entityVersionId =
					EntityVersionId.parse(payload.toString());
				if (entityVersionId != null)
				{
					_entityVersionClientFactory.controller().getVersionReviewData(
						entityVersionId,
						new ErrorHandlingAsyncCallback<EntityVersionReviewData>()
						{

							@Override
							public void handleSuccess(
								final EntityVersionReviewData result)
							{
								if (result != null)
								{
									final Presenter presenter =
										new EntityReleaseStatePopupPresenter(
											_entityVersionClientFactory, _dateFormatter,
											result, new PopupClosedCallback()
											{

												// Closing the popup triggers no follow-up, whether
												// or not an action was performed.
												@Override
												public void onClose(
													final boolean actionPerformed)
												{

												}
											});
									presenter.show();
								}
							}

						});
				}
			});
		_eventBus.addEventHandler(
			GlobalEventBus.GlobalEvent.OPEN_VERSION_RELEASE_REQUEST_DECLINED_POPUP,
			(event, payload) -> {
				final EntityVersionId entityVersionId =
					EntityVersionId.parse(payload.toString());
				if (entityVersionId != null)
				{
					_entityVersionClientFactory.controller().getVersionReviewData(
						entityVersionId,
						new ErrorHandlingAsyncCallback<EntityVersionReviewData>()
						{

							@Override
							public void handleSuccess(
								final EntityVersionReviewData result)
							{
								if (result != null)
								{
									final Presenter presenter =
										new DeclinedReviewsPresenter(
											_entityVersionClientFactory, _dateFormatter,
											result, new PopupClosedCallback()
											{

												@Override
												public void onClose(
													final boolean actionPerformed)
												{

												}
											});
									presenter.show();
								}
							}

						});
				}
			});
		_eventBus.addEventHandler(
			GlobalEventBus.GlobalEvent.OPEN_VERSION_RELEASE_REQUEST_ACCEPTED_POPUP,
			(event, payload) -> {
				final EntityVersionId entityVersionId =
					EntityVersionId.parse(payload.toString());
				if (entityVersionId != null)
				{
					_entityVersionClientFactory.controller().getVersionReviewData(
						entityVersionId,
						new ErrorHandlingAsyncCallback<EntityVersionReviewData>()
						{

							@Override
							public void handleSuccess(
								final EntityVersionReviewData result)
							{
								if (result != null)
								{
									final Presenter presenter =
										new PublishedReviewsPresenter(
											_entityVersionClientFactory, _dateFormatter,
											result, new PopupClosedCallback()
											{

												@Override
												public void onClose(
													final boolean actionPerformed)
												{
												}
											});
									presenter.show();
								}
							}

						});
				}
			});
	}

	private void registerJustContextNavigationHandlers(final EventManager eventManager)
	{
		// Forwards each local ToggleJustContextSearchEvent to the bus, with the event's open flag
		// under the key open.
		eventManager.registerListener(
			ToggleJustContextSearchEvent.class,
			event -> _eventBus.fireEvent(
				GlobalEventBus.GlobalEvent.TOGGLE_JUST_CONTEXT_SEARCH_EVENT,
				GlobalEventBus.EventPayload.create().set("open", event.isOpen())));
	}

	/**
	 * The payload may be null, as for the activate and deactivate wiki link events.
	 */
	public void fireEvent(final GlobalEvent ev, @Nullable final EventPayload payload)
	{
		if (_eventBus == null)
		{
			return;
		}
		_eventBus.fireEvent(ev, payload);
	}

	/**
	 * Sends the person's profile id as a string under profileId.
	 */
	public void fireStartConversationWithPersonEvent(final PersonId personId)
	{
		if (_eventBus == null)
		{
			return;
		}
		_eventBus.fireEvent(
			GlobalEventBus.GlobalEvent.START_CHAT_WITH_PERSON_EVENT,
			GlobalEventBus.EventPayload.create().set(
				"profileId", personId.asProfileId().asString()));
	}

	/**
	 * Returns null for a null id, otherwise the id's string prefixed with THEME and a comma, so id
	 * text abc gives THEME,abc.
	 */
	@CheckForNull
	private static String toString(@CheckForNull final ThemeId themeId)
	{
		if (themeId == null)
		{
			return null;
		}
		return "THEME," + themeId.toString();
	}

	/**
	 * Requires init to have run, since it calls the bus without the null check the public fire
	 * methods make; the possibly null themeId goes under themeId.
	 */
	private void fireEventWithThemeId(
		final GlobalEvent event, @Nullable final String themeId)
	{
		_eventBus.fireEvent(
			event, GlobalEventBus.EventPayload.create().set("themeId", themeId));
	}

	/**
	 * Sends component, click callback, name and position in one payload; the callback is set
	 * through the JsFunction overload so script code can call it.
	 */
	public void fireRenderWikiEditLink(
		final String componentName, final Callback clickCallback, final String name, final int position)
	{
		fireEvent(
			GlobalEvent.RENDER_WIKI_EDIT_LINK,
			GlobalEventBus.EventPayload.create()
				.set("component", componentName)
				.set("callback", clickCallback)
				.set("name", name)
				.set("position", position));
	}

	public void fireDeactivateWikiEditLink()
	{
		fireEvent(GlobalEvent.DEACTIVATE_WIKI_EDIT_LINK, null);
	}

	public void fireActivateWikiEditLink()
	{
		fireEvent(GlobalEvent.ACTIVATE_WIKI_EDIT_LINK, null);
	}

	/**
	 * locked travels as a boolean, keyed to the component like the other wiki link events.
	 */
	public void fireLockWikiEditLink(final String componentName, final boolean locked)
	{
		fireEvent(
			GlobalEvent.LOCK_WIKI_EDIT_LINK,
			GlobalEventBus.EventPayload.create()
				.set("component", componentName)
				.set("locked", locked));
	}

	public void fireRemoveWikiEditLink(final String componentName)
	{
		// Goes through the shared instance, which is this same object, so it also ends in
		// fireEvent with its null-bus check.
		GlobalEventManager.getInstance().fireEvent(
			GlobalEvent.REMOVE_WIKI_EDIT_LINK,
			GlobalEventBus.EventPayload.create().set("component", componentName));
	}

	/**
	 * extraOffset is passed as a number under extraOffset.
	 */
	public void fireAdjustEntityScrollPosition(final int extraOffset)
	{
		fireEvent(
			GlobalEvent.ADJUST_ENTITY_SCROLL_POSITION,
			GlobalEventBus.EventPayload.create().set("extraOffset", extraOffset));
	}
}
