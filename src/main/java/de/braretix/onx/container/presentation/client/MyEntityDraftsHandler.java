/*
 * History item handler for the drafts page, kept as a single INSTANCE with a private constructor.
 * createWidget builds a MyEntityDraftsPage from the client factory and sets the page title. The
 * handler declares no default parameters and an empty parameter type string. The static token
 * method builds the matching history token.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.ui.MyEntityDraftsPage;

import javax.annotation.Nonnull;

public final class MyEntityDraftsHandler extends AbstractHistoryItemHandler {
	public static final MyEntityDraftsHandler INSTANCE = new MyEntityDraftsHandler();

	private MyEntityDraftsHandler() {
		// prevents clients from instantiating this class!
	}

	@Override
	public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
			final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
		callback.onWidgetCreated(new MyEntityDraftsPage(clientFactory));
		// A null entity type is passed, so the title comes from the entity constants returned for
		// no specific type.
		titleCallback.setPageTitle(I18nMediator.getEntityConstantsByEntityType(null).myDrafts());
	}

	@Override
	public Object[] getDefaultParams() {
		return null;
	}

	@Override
	public String getParamTypes() {
		return "";
	}

	@Nonnull
	public static String token() {
		// Uses the shared ClientFactoryImpl history manager, so it can be called without a factory
		// instance.
		return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.MY_DRAFTS);
	}

}
