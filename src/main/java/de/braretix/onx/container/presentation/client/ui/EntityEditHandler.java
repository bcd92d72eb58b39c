/*
 * Resolves an entity edit history token into a page widget: parseParams turns the token's two
 * parameters into an entity id and a tab name, the entity details are loaded asynchronously, and
 * the page is built with that tab selected before the page title is set. token builds the matching
 * token in the same parameter order, and getItemIdOfWidget reuses the same parsing to report the
 * item id without loading anything.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Enums;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * History Handler for entity items
 */
@ParametersAreNonnullByDefault
public final class EntityEditHandler extends WidgetPartOfEntityHistoryItemHandler {

	/**
	 * Parsed token parameters; _tab always holds a valid EditEntityHistoryTokenTabName name.
	 */
	private static final class ParamModel {

		private final EntityId _id;
		private final String _tab;

		private ParamModel(@Nonnull final EntityId id, @Nonnull final String tab) {
			_id = id;
			_tab = tab;
		}
	}

	public EntityEditHandler(final ClientFactory clientFactory) {
		super(clientFactory);
	}

	@Override
	public void createWidget(
			final ClientFactory clientFactory,
			final HistoryTokenState state,
			final HistoryItemHandler.WidgetCreatedCallback callback,
			final PageTitleCallback titleCallback) {
		// Only synchronous failures, such as bad parameters, are caught here; errors of the async
		// details request go to ErrorHandlingAsyncCallback instead.
		try {
			final ParamModel paramModel = parseParams(state.getTokenIdAndParams().getParams());
			clientFactory.entityFactory().controller().getDetailsById(paramModel._id, new ErrorHandlingAsyncCallback<EntityDetails>() {
				@Override
				public void handleSuccess(final EntityDetails entity) {
					callback.onWidgetCreated(_clientFactory.entityFactory().getJustEntityAppPage(
							entity,
							SelectedTab.create(paramModel._tab),
							titleCallback,
							null));

					final EntityType type = entity.getType();
					final EntityMessages entityMessages = clientFactory.entityFactory().entityMessages(type);
					final EntityConstants entityConstants = clientFactory.entityFactory().entityConstants(type);

					// The title is set after the widget is handed over, using the entity's name
					// and its type's display text.
					titleCallback.setPageTitle(entityMessages.entityPageTitle(
							entity.getName(),
							entityConstants.entity(type)));
				}
			});
		} catch (final RuntimeException e) {
			callback.onCreationFailed(e);
		}
	}

	@Override
	public Object[] getDefaultParams() {
		// Positions match parseParams: index 0 is the id, index 1 the tab, with BASE as the
		// default tab.
		return new Object[] { null, EditEntityHistoryTokenTabName.BASE.toString() };
	}

	@Override
	public String getParamTypes() {
		// Parameter type descriptor for this handler; it pairs with the two positions read in
		// parseParams.
		return "LS";
	}

	@Override
	public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
		// Parses the same parameters as createWidget but returns the id directly, without a server
		// round trip.
		final ParamModel paramModel = parseParams(params);
		callback.onSuccess(paramModel._id);
	}

	@Nonnull
	private ParamModel parseParams(final List<?> params) {
		// Position 0 must hold a Long; any other type fails the cast with a ClassCastException.
		final EntityId id = EntityId.valueOf((Long)params.get(0));
		String selectedTab;

		// Unknown tab names fall back to BASE, e.g. a token tab of "FOO" yields "BASE".
		selectedTab = Enums.getIfPresent(EditEntityHistoryTokenTabName.class, (String)params.get(1)).or(
				EditEntityHistoryTokenTabName.BASE
		).name();

		// Checked after the tab parse; a null id is rejected so later lookups never receive one.
		if (id == null) {
			throw new IllegalStateException("EntityId in URL params must not be null");
		}

		return new ParamModel(id, selectedTab);
	}

	/**
	 * create a history token
	 *
	 * @param historyManager history manager
	 * @param id id
	 * @param entityApp entity app
	 * @param tabName tab name
	 * @return the history token
	 */
	@Nonnull
	public static String token(final HistoryManager historyManager,
			final EntityId id,
			final CoreApp entityApp,
			final EditEntityHistoryTokenTabName tabName) {
		// Writes the tab with name() so parseParams can match it back through Enums.getIfPresent.
		return historyManager.createHistoryItem(HistoryToken.CONFIG_ENTITY, id.getId(), tabName.name());
	}

}
