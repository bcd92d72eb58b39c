/*
 * Creates the version compare page for history tokens whose first parameter is an entity id.
 * createWidget wraps that id in an EntityId and asks the entity factory for a JustEntityAppPage
 * with the compare tab selected, handing the built page to the history callback in handleSuccess.
 * getParamTypes declares the single parameter, and getItemIdOfWidget rebuilds the same EntityId
 * from the parsed parameter list.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * PageHandler of the PageWidget for Comparing entity versions
 */
@ParametersAreNonnullByDefault
public final class EntityVersionComparePageHandler extends WidgetPartOfEntityHistoryItemHandler {

	/**
	 * constructor
	 * @param clientFactory the clientFactory
	 */
	public EntityVersionComparePageHandler(ClientFactory clientFactory) {
		super(clientFactory);
	}

	/** {@inheritDoc} */
	@Override
	public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
			final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {

		// Reads parameter 0 as a long, matching the one parameter declared by getParamTypes.
		final EntityId entityId = new EntityId(state.getTokenIdAndParams().longParam(0));
		clientFactory.entityFactory().getJustEntityAppPage(
				entityId,
				SelectedTab.create("COMPARE_ENTITY_VERSION", "COMPARE_ENTITY_VERSION", GlobalId.asString(entityId)),
				titleCallback,
				null,
				new ErrorHandlingAsyncCallback<JustEntityAppPage>() {
					@Override
					public void handleSuccess(JustEntityAppPage result) {
						callback.onWidgetCreated(result);
					}
				});
	}

	/** {@inheritDoc} */
	@Override
	public Object[] getDefaultParams() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getParamTypes() {
		// The single "L" matches the one long parameter that createWidget reads with longParam(0)
		// and getItemIdOfWidget casts to Long.
		return "L";
	}

	@Override
	public void getItemIdOfWidget(List<?> params,
			AsyncCallback<GlobalId> callback) {
		// Answers at once: the callback runs before this method returns.
		callback.onSuccess(new EntityId((Long) params.get(0)));		
	}
}
