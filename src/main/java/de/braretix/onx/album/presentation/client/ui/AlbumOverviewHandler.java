package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.album.presentation.client.ui.presenters.AlbumDetailsPresenter;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.shared.model.GlobalId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Album overview history handler
 *
 */
@ParametersAreNonnullByDefault
public final class AlbumOverviewHandler extends WidgetPartOfEntityHistoryItemHandler {

    /**
     * constructor
     *
     * @param clientFactory
     */
    public AlbumOverviewHandler(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    /**
     * The presenter builds and hands over the view through the callback in its constructor, so the
     * unused local is intended.
     */
    @Override
    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "albumDetailsPresenter is initiating the view within the constructor")
    public void createWidget(final ClientFactory clientFactory, final HistoryTokenState holder, final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
        final TokenUtil.TokenIdAndParams params = holder.getTokenIdAndParams();
        // Parameter 0 is the album id and parameter 1 the upload flag, matching the "LB" types and
        // the defaults.
        final AlbumId albumId = new AlbumId(params.longParam(0));
        final boolean showUpload = params.booleanParam(1);
        final AlbumDetailsPresenter albumDetailsPresenter = new AlbumDetailsPresenter(albumId, showUpload, callback, clientFactory, titleCallback);
    }

    @Override
    public Object[] getDefaultParams() {
        // Index 0 has no default; index 1 defaults to false, so the upload form stays closed
        // unless requested.
        return new Object[]{null, Boolean.FALSE};
    }

    @Override
    public String getParamTypes() {
        // One type letter per parameter, in the same order as getDefaultParams.
        return "LB";
    }

    @Override
    public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
        // Expects params.get(0) to be a Long; a missing id would fail when the AlbumId is built.
        callback.onSuccess(new AlbumId((Long) params.get(0)));
    }

    /**
     * creates a widget for a link to an album's page
     *
     * @param album
     * @return link to album page
     */
    @Nonnull
    public static Widget linkToAlbum(final Album album) {
        return ClientFactoryImpl.INSTANCE.historyManager().createLink(album.getTitle(), HistoryToken.MDL_ALBUM, album.getId());
    }

    /**
     * Creates a token to access the album view. The album header information is
     * displayed. All albums of the application can be accessed assuming the
     * user has sufficient privileges.
     *
     * @param albumId switches to album
     * @return token string for historyModifier component
     */
    @Nonnull
    public static String token(final AlbumId albumId) {
        // Omits the upload flag, so the default false applies.
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.MDL_ALBUM, albumId);
    }

    /**
     * Creates a token to access the album view. The album header information is
     * displayed. All albums of the application can be accessed assuming the
     * user has sufficient privileges.
     *
     * @param albumId switches to album
     * @param showImageUpload opens image upload form
     * @return token string for historyModifier component
     */
    @Nonnull
    public static String token(final AlbumId albumId, final boolean showImageUpload) {
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.MDL_ALBUM, albumId, showImageUpload);
    }

}
