/*
 * Handles the history item for a parent item's albums overview. The token carries two parameters,
 * a long id and an item type name, as getParamTypes declares. createWidget and getItemIdOfWidget
 * both rebuild the parent GlobalId from them; createWidget then asks the album mediator to build
 * the widget and sets the page title. The static token and link helpers build the matching history
 * token: entity ids go to the albums tab of the entity overview, and all other ids go to this
 * handler's own token.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Hyperlink;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StaticEntityTab;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class AlbumsOverviewHandler extends WidgetPartOfEntityHistoryItemHandler {

	public AlbumsOverviewHandler(final ClientFactory clientFactory) {
		super(clientFactory);
	}

	@Override
	public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state, final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
		TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
		// Parameter 0 is the numeric id and parameter 1 is the item type name, in the order given
		// by getParamTypes.
		GlobalId parentId = GlobalId.create(tokenIdAndParams.longParam(0), ItemType.valueOf(tokenIdAndParams.stringParam(1)));
		AlbumMediator.getInstance().createAlbumsOverviewWidget(parentId, callback, clientFactory);
		titleCallback.setPageTitle(I18nMediator.ALBUM.pictures());

	}

	@Override
	public Object[] getDefaultParams() {
		// There are no default parameters, so a token must always carry both values.
		return null;
	}

	@Override
	public String getParamTypes() {
		// One letter per parameter: L for the long id read first and S for the type name read
		// second.
		return "LS";
	}

	@Override
	public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
		// Expects the list to be already typed as getParamTypes says, a Long then a String, and
		// answers at once with the same id that createWidget builds.
		GlobalId parentId = GlobalId.create((Long) params.get(0), ItemType.valueOf((String) params.get(1)));
		callback.onSuccess(parentId);
	}

	@Nonnull
	public static Hyperlink linkToAlbums(final String text, final GlobalId parentId) {
		return new Hyperlink(text, token(parentId));
	}

	@Nonnull
	public static String token(final GlobalId parentId) {
		return ObjectUtil.checkNotNull(parentId.accept(new DefaultItemIdVisitor<String>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public String visitDefault(final ItemId itemId) {
				// For any id that is not an entity, the token holds the id and its type name,
				// which createWidget reads back as its two parameters.
				return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.ALBUMS, parentId, parentId.getType().name());
			}

			@Override
			public String visit(final EntityId entityId) {
				// Entity albums are shown inside the entity overview's albums tab, not on a
				// separate page.
				return EntityOverviewHandler.token(entityId, StaticEntityTab.ALBUMS);
			}
		}));
	}

}
