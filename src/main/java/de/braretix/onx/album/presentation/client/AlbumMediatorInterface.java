/*
 * Declares the album mediator contract: every asynchronous album remote-service call, inherited
 * from AlbumRemoteServiceAsync, plus client operations that create album widgets, an image overlay
 * and a popup. Parameters are non-null by default; only the update listener and cancel handler of
 * createImageSelectWidget may be null.
 */
package de.braretix.onx.album.presentation.client;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.Mediated;
import com.ellebex.toro.client.mediator.PageTitleCallback;

import de.braretix.onx.album.presentation.client.ui.AlbumWidget;
import de.braretix.onx.album.presentation.shared.AlbumRemoteServiceAsync;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AlbumMediatorInterface extends AlbumRemoteServiceAsync {

    /**
     * Results of the create methods arrive through the WidgetCreatedCallback, not as return
     * values.
     */
    void createAlbumsOverviewWidget(final GlobalId parentId,
        HistoryItemHandler.WidgetCreatedCallback callback, final ClientFactory clientFactory);

    void createAlbumOverviewWidget(final AlbumId albumId, boolean showUpload,
        HistoryItemHandler.WidgetCreatedCallback callback, final ClientFactory clientFactory,
        final PageTitleCallback titleCallback);

    /**
     * Unlike the other creators, AlbumMediatorImpl answers this through the callback's overlay
     * path, passing the image id along.
     */
    void createImageOverlay(final AlbumImageId imageId,
        HistoryItemHandler.WidgetCreatedCallback callback,
        final EventManager eventManager, final DateFormatter dateFormatter,
        final PageTitleCallback titleCallback);

    void showNewAlbumPopup(final GlobalId parentId);

    /**
     * The widget is delivered by replacing the given placeholder, not through a callback.
     */
    void createImageSelectWidget(final AlbumId albumId,
        final AlbumWidget.ImageClickCallback clickHandler, @Nullable final Mediated updateListener,
        final PlaceHolder placeHolder, @Nullable AlbumWidget.CancelClickHandler cancelClickHandler,
        final EventManager eventManager);
}
