/*
 * Implements the album mediator for the client. Each data method forwards its arguments and
 * callback unchanged to one GWT RPC proxy for the album remote service, so results and failures
 * reach the caller only through that callback, with nothing cached or altered here. The remaining
 * methods build album widgets, an image overlay or a popup on the spot and hand them to a
 * callback, a placeholder or the screen. The constructor is package-private, so code outside this
 * package obtains the mediator through AlbumMediator.
 */
package de.braretix.onx.album.presentation.client;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.Mediated;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.album.presentation.client.ui.AlbumOverviewWidget;
import de.braretix.onx.album.presentation.client.ui.AlbumWidget;
import de.braretix.onx.album.presentation.client.ui.AlbumsOverviewWidget;
import de.braretix.onx.album.presentation.client.ui.ImageOverlay;
import de.braretix.onx.album.presentation.client.ui.ImageSelectWidget;
import de.braretix.onx.album.presentation.client.ui.NewAlbumPopup;
import de.braretix.onx.album.presentation.shared.AlbumRemoteService;
import de.braretix.onx.album.presentation.shared.AlbumRemoteServiceAsync;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayObject;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.List;

public class AlbumMediatorImpl implements AlbumMediatorInterface {
    /**
     * Single RPC proxy behind every data method; assigned once in the constructor and never
     * replaced.
     */
    private final AlbumRemoteServiceAsync _controller;

    /* package */ AlbumMediatorImpl() {
        _controller = GWT.create(AlbumRemoteService.class);
        // Sets the proxy's endpoint to /mdlalbum before any forwarding method can reach it, since
        // the field is only assigned here.
        UrlUtil.setRemoteServiceUrl(_controller, "/mdlalbum");
    }

    @Override
    public void insertAlbum(final DBAlbum album, final AsyncCallback<AlbumId> callback) {
        _controller.insertAlbum(album, callback);
    }

    @Override
    public void getAlbumById(final AlbumId albumId, final AsyncCallback<Album> callback) {
        _controller.getAlbumById(albumId, callback);
    }

    /**
     * Offset and limit are sent as given, with no range or sign check on the client.
     */
    @Override
    public void getAlbumListByParentId(final GlobalId itemId, final int offset, final int limit,
        final AsyncCallback<ListAndCount<Album>> callback) {
        _controller.getAlbumListByParentId(itemId, offset, limit, callback);
    }

    @Override
    public void getAlbumsByParentId(final GlobalId itemId, final AsyncCallback<Albums> callback) {
        _controller.getAlbumsByParentId(itemId, callback);
    }

    /**
     * The overlay parent travels to the server with the id, and the image comes back wrapped in a
     * ContentOverlayObject.
     */
    @Override
    public void getImageById(final AlbumImageId imageId,
        final ContentOverlayParent contentOverlayParent,
        final AsyncCallback<ContentOverlayObject<AlbumImage>> callback) {
        _controller.getImageById(imageId, contentOverlayParent, callback);
    }

    /**
     * Same pass-through paging as the album list by parent id, here over the images of one album.
     */
    @Override
    public void getImageListByAlbumId(final AlbumId albumId, final int offset, final int limit,
        final AsyncCallback<ListAndCount<AlbumImage>> callback) {
        _controller.getImageListByAlbumId(albumId, offset, limit, callback);
    }

    @Override
    public void updateImageTitle(final AlbumImageId imageId, final String title,
        final AsyncCallback<Void> callback) {
        _controller.updateImageTitle(imageId, title, callback);
    }

    @Override
    public void deleteImage(final AlbumImageId imageId, final AsyncCallback<Void> callback) {
        _controller.deleteImage(imageId, callback);
    }

    @Override
    public void deleteAlbum(final AlbumId albumId, final AsyncCallback<Void> callback) {
        _controller.deleteAlbum(albumId, callback);
    }

    /**
     * The whole id list goes out in one request rather than one deleteImage call per id.
     */
    @Override
    public void deleteImages(final List<AlbumImageId> imageIds, final AsyncCallback<Void> callback) {
        _controller.deleteImages(imageIds, callback);
    }

    @Override
    public void updateAlbumTitle(final AlbumId id, final String title,
        final AsyncCallback<Void> callback) {
        _controller.updateAlbumTitle(id, title, callback);
    }

    @Override
    public void updateAlbumLocation(final AlbumId id, final String location,
        final AsyncCallback<Void> callback) {
        _controller.updateAlbumLocation(id, location, callback);
    }

    @Override
    public void updateAlbumDescription(final AlbumId id, final String description,
        final AsyncCallback<Void> callback) {
        _controller.updateAlbumDescription(id, description, callback);
    }

    /**
     * The name is kept exactly as the overridden interface declares it; renaming it only here
     * breaks the override.
     */
    @Override
    public void getPostitionOfImage(final AlbumImageId imageId,
        final AsyncCallback<Integer> callback) {
        _controller.getPostitionOfImage(imageId, callback);
    }

    @Override
    public void getNoModuleAlbumByParentId(final GlobalId parentId,
        final AsyncCallback<Album> callback) {
        _controller.getNoModuleAlbumByParentId(parentId, callback);
    }

    /**
     * Builds the widget synchronously and invokes the callback before returning; the fixed true is
     * the widget's second constructor argument.
     */
    @Override
    public void createAlbumsOverviewWidget(final GlobalId parentId,
        final HistoryItemHandler.WidgetCreatedCallback callback, final ClientFactory clientFactory) {
        callback.onWidgetCreated(new AlbumsOverviewWidget(parentId, true, clientFactory));
    }

    /**
     * showUpload, the title callback and the client factory go straight into the widget, and the
     * callback fires at once.
     */
    @Override
    public void createAlbumOverviewWidget(final AlbumId albumId, final boolean showUpload,
        final HistoryItemHandler.WidgetCreatedCallback callback, final ClientFactory clientFactory,
        final PageTitleCallback titleCallback) {
        callback
            .onWidgetCreated(new AlbumOverviewWidget(albumId, showUpload, titleCallback,
                clientFactory));
    }

    /**
     * Reports through onOverlayCreated, not onWidgetCreated: the image id and the DEFAULT overlay
     * parent travel beside the overlay, while ImageOverlay itself receives no id.
     */
    @Override
    public void createImageOverlay(final AlbumImageId imageId,
        final HistoryItemHandler.WidgetCreatedCallback callback, final EventManager eventManager,
        final DateFormatter dateFormatter, final PageTitleCallback titleCallback) {
        callback.onOverlayCreated(imageId, ContentOverlayParent.DEFAULT, new ImageOverlay(
            eventManager, dateFormatter, titleCallback));
    }

    /**
     * A new popup is built and centered on each call, and no reference to it is kept here.
     */
    @Override
    public void showNewAlbumPopup(final GlobalId parentId) {
        new NewAlbumPopup(parentId).center();
    }

    /**
     * Nothing is handed back to the caller; the widget takes the placeholder's place directly.
     */
    @Override
    public void createImageSelectWidget(final AlbumId albumId,
        final AlbumWidget.ImageClickCallback clickHandler, final Mediated updateListener,
        final PlaceHolder placeHolder, final AlbumWidget.CancelClickHandler cancelClickHandler,
        final EventManager eventManager) {
        final ImageSelectWidget w =
            new ImageSelectWidget(albumId, clickHandler, cancelClickHandler, eventManager);
        // The listener, which may be null, is set before the placeholder swap, so the widget is
        // fully configured when it goes into place.
        w.setUpdateListener(updateListener);
        placeHolder.replace(w);
    }
}
