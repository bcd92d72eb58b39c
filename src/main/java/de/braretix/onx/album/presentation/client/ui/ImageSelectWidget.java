/*
 * Lets a user pick, upload and delete the images of one album in a single panel. An album grid
 * fills the pictures slot and reports image clicks to the caller, and each page load decides
 * whether the delete link is shown. An upload widget posts to the album upload URL with the album
 * id. After each upload it refreshes the grid and then an optional outside listener. The delete
 * link collects the images marked in the grid and asks for confirmation. It then deletes them
 * through the album mediator and announces each removed id on the event manager.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.Mediated;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.NoHistoryHyperlink;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.AlbumMediatorInterface;
import de.braretix.onx.album.presentation.client.events.ImageDeletedEvent;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.upload.AbstractOnUploadHandler;
import de.braretix.onx.common.shared.model.ListAndCount;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Select an image in an album to insert it */
public class ImageSelectWidget extends Composite {

    private static final int WIDTH = 4;
    private static final int HEIGTH = 1;
    private static final AlbumConstants ALBUM = I18nMediator.ALBUM;

    @UiTemplate("templates/ImageSelectWidget.ui.xml")
    interface ImageSelectWidgetUIBinder extends UiBinder<HTMLPanel, ImageSelectWidget> {
    }

    private static final ImageSelectWidgetUIBinder UI_BINDER = GWT.create(ImageSelectWidgetUIBinder.class);

    private final AlbumWidget _pictures;
    /**
     * Set through setUpdateListener at any time and read only when an upload finishes, so null
     * just means no outside party is told.
     */
    private Mediated _updateListener = null;

    @UiField
    NoHistoryHyperlink _deleteImageLink;
    @UiField
    InlineFeedbackWidget _errorMessage;
    @UiField
    Panel _picturesPanel;
    @UiField
    SimplePanel _uploadPanel;
    private final EventManager _eventManager;

    /**
     * @param albumId the album id
     * @param imageClickHandler the click handler for the images
     * @param cancelHandler the cancel click handler for the cancel button
     * @param eventManager to register for events like add/remove images
     */
    @Deprecated
    public ImageSelectWidget(
                    final AlbumId albumId,
                    final AlbumWidget.ImageClickCallback imageClickHandler,
                    @Nullable final AlbumWidget.CancelClickHandler cancelHandler,
                    @Nonnull final EventManager eventManager) {
        _eventManager = eventManager;
        _pictures = new AlbumWidget(albumId, WIDTH, HEIGTH, true, false, eventManager);
        // The UiField fields stay null until createAndBindUi fills them. Every use of
        // _errorMessage, _deleteImageLink, _picturesPanel and _uploadPanel must therefore come
        // after this line.
        initWidget(UI_BINDER.createAndBindUi(this));
        _errorMessage.hide();
        
        LoggingUtil.info(this, "albumId: " + albumId);
        _pictures.setImageClickCallback(imageClickHandler);
        // The handler is installed before the first update call, so the initial page load already
        // sets the delete link's visibility.
        _pictures.setAlbumPageLoadHandler(new AlbumWidget.AlbumPageLoadHandler() {

            @Override
            public void onLoadAlbumPage(final ListAndCount<AlbumImage> images) {
                _deleteImageLink.setVisible(AlbumWidget.isDeleteImageVisible(images));
            }
        });
        // initialize deleteImageLink visibility
        _pictures.update();
        _picturesPanel.add(_pictures);

        final HashMap<String, String> parameters = new HashMap<String, String>();
        // The album id is sent as a decimal string under the key albumId; for example, id 42 is
        // posted as "42".
        parameters.put("albumId", Long.toString(albumId.getId()));

        final AbstractOnUploadHandler onUpload = new AbstractOnUploadHandler() {

            @Override
            public void onUpload(final boolean success, final List<JSONObject> serverData) {
                _pictures.update();
                if (_updateListener != null) {
                    _updateListener.update();
                }
            }
        };

        final TinyImageUploadWidget imageUploadWidget = new TinyImageUploadWidget(
                UrlUtil.generateUploadUrl("/mdlalbum"), true, parameters);
        imageUploadWidget.setOnUploadHandler(onUpload);
        // Without a cancel handler, no cancel button is added to the upload widget.
        if (cancelHandler != null) {
            imageUploadWidget.addCancelClickHandler(I18nMediator.BASIC_CONSTANTS.cancel(), cancelHandler);
        }
        // Uploads made from this panel do not offer the notify-others option.
        imageUploadWidget.setNotifyOthersVisible(false);
        _uploadPanel.setWidget(imageUploadWidget);
    }

    /**
     * Register an update listener which is informed as soon as
     * images have been uploaded to the album. Note that the internal album update method is
     * still called before the external one.
     * @param updateListener a listener which is informed as soon as the update method is called
     */
    public void setUpdateListener(@Nullable final Mediated updateListener) {
        _updateListener = updateListener;
    }

    @UiHandler("_deleteImageLink")
    void deleteImageLink(final ClickEvent e) {
        // The list is taken once, at click time. The confirm handler and the success callback
        // below both use this same list, even if the selection changes while the popup is open.
        final List<AlbumImageId> deleteList = _pictures.getToDeleteImages();
        // An empty selection shows an inline error and opens no popup. Any other selection first
        // hides an earlier error.
        if (deleteList.size() == 0) {
            _errorMessage.setMessage(ALBUM.noPhotosSelectedToDelete());
            _errorMessage.show(InlineFeedbackWidget.InlineType.ERROR);
        }
        else {
            _errorMessage.hide();
            final ConfirmPopup confirmPopup = ConfirmPopup.makeConfirmPopup(
                    ALBUM.realyWantToDeleteSelectedImages(), new ClickHandler() {
                        @Override
                        public void onClick(final ClickEvent event) {
                            final AlbumMediatorInterface albumMediator = AlbumMediator.getInstance();
                            albumMediator.deleteImages(deleteList, new ErrorHandlingAsyncCallback<Void>() {

                                @Override
                                public void handleSuccess(final Void result) {
                                    // The grid is reloaded first, then one ImageDeletedEvent is
                                    // fired per deleted id; for example, deleting three images
                                    // fires three events.
                                    _pictures.update();
                                    for (final AlbumImageId id : deleteList) {
                                        _eventManager.handleEvent(
                                                new ImageDeletedEvent(null, null, id));
                                    }
                                }
                            });
                        }
                    });
            confirmPopup.show();
        }
    }

}
