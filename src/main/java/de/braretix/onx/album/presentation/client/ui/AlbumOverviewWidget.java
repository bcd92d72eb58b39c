/*
 * Shows one album's header, with in-place editable title, location and description, owner and
 * dates, above a paged thumbnail grid, and offers actions to upload photos, delete selected images
 * or delete the album. The constructor binds the template, wires the grid and the editors, then
 * asks AlbumMediator for the album; the asynchronous answer reaches setAlbum, which stores it in
 * _album and derives editability and action visibility from the album's getMay() set. Until that
 * answer arrives _album is null. Edits, deletions and uploads go through AlbumMediator or the
 * event manager and refresh the header or the grid on success.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.NoHistoryHyperlink;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.events.AlbumChangedEvent;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InPlaceOneLineTextBox;
import de.braretix.onx.common.presentation.client.ui.InPlaceTextBox;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.upload.AbstractOnUploadHandler;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * AlbumOverviewWidget is showing the header of an album, including the name,
 * description and location of an album, as well as a paged list of thumbnails
 * of the contained images.
 *
 */
public class AlbumOverviewWidget extends Composite {

    /**
     * Handed to AlbumWidget together with HEIGHT as the layout size of the thumbnail grid.
     */
    private static final int WIDTH = 4;

    private static final int HEIGHT = 3;

    private static final AlbumConstants ALBUM = I18nMediator.ALBUM;

    private static final AlbumOverviewWidgetUIBinder UI_BINDER = GWT.create(AlbumOverviewWidgetUIBinder.class);

    @UiTemplate("templates/AlbumOverviewWidget.ui.xml")
    interface AlbumOverviewWidgetUIBinder extends UiBinder<HTMLPanel, AlbumOverviewWidget> {
    }

    /**
     * A plain DOM div, hidden by setAlbum whenever none of the three action controls inside it is
     * visible.
     */
    @UiField
    DivElement _actionsContainer;

    @UiField
    JCButton _showHideUploadTop;

    @UiField
    NoHistoryHyperlink _deleteImageLinkTop;

    @UiField
    NoHistoryHyperlink _deleteAlbumLinkTop;

    @UiField
    InlineFeedbackWidget _errorMessageTop;

    /**
     * Holds the upload widget once it has been created; its visibility is the open or closed state
     * that showHideUploadTop toggles.
     */
    @UiField
    SimplePanel _uploadTopPanel;

    @UiField
    Panel _picturesPanel;

    /**
     * Not declared in the template: it is created in the constructor and added to _picturesPanel
     * after binding.
     */
    private final AlbumWidget _pictures;

    @UiField
    InPlaceOneLineTextBox _name;

    @UiField
    InPlaceOneLineTextBox _location;

    /**
     * Wraps the location field so the whole row can be hidden when the value is blank and the user
     * may not edit it; _descriptionRow works the same way.
     */
    @UiField
    Element _locationRow;

    @UiField
    InPlaceTextBox _description;

    @UiField
    Element _descriptionRow;

    @UiField
    FlowPanel _ownerPanel;

    @UiField
    Label _createDate;

    @UiField
    Label _lastUploadDate;

    private final ClientFactory _clientFactory;

    private final PageTitleCallback _titleCallback;

    private final AlbumId _albumId;

    /**
     * Null until getAlbumById answers, and set back to null at the start of every reload.
     */
    private Album _album;

    /**
     * AlbumOverviewWidget Constructor. Initializes the view.
     *
     * @param albumId album to be shown
     * @param showUpload open the image upload UI directly
     * @param titleCallback
     * @param clientFactory
     */
    public AlbumOverviewWidget(@Nonnull final AlbumId albumId, final boolean showUpload, @Nonnull final PageTitleCallback titleCallback, @Nonnull final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
        _titleCallback = titleCallback;
        _albumId = albumId;

        // The grid shares the client factory's event manager with the rest of the page.
        _pictures = new AlbumWidget(albumId, WIDTH, HEIGHT, false, true, clientFactory.eventManager());

        // Binding must come before any use of the @UiField members below, which would otherwise
        // still be null.
        initWidget(UI_BINDER.createAndBindUi(this));

        // Every loaded page of images recomputes whether the delete-image link is shown, using
        // that page's result.
        _pictures.setAlbumPageLoadHandler(this::updateActions);

        // Clicking a thumbnail pushes a new history item for that image's overview; a null image
        // is ignored.
        _pictures.setImageClickCallback((image) -> {
            if (image != null) {
                History.newItem(ImageOverviewHandler.token(image.getId()));
            }
        });
        _picturesPanel.add(_pictures);

        // With async editing the box leaves edit mode only from handleSuccess, that is after the
        // server has accepted the new value.
        _name.setAsyncEnabled(true);
        _name.addValueChangeHandler(event -> {
            final String newTitle = event.getValue();
            AlbumMediator.getInstance().updateAlbumTitle(_albumId, newTitle, new ErrorHandlingAsyncCallback<Void>() {

                @Override
                public void handleSuccess(final Void result) {
                    _name.switchToViewMode();
                    // Only a title change reloads the album, so setAlbum also refreshes the page
                    // title; location and description edits just return their box to view mode.
                    updateAlbumOverviewWidget();
                }
            });
        });

        _location.setAsyncEnabled(true);
        _location.addValueChangeHandler(event -> {
            final String newLocation = event.getValue();

            AlbumMediator.getInstance().updateAlbumLocation(_albumId, newLocation, new ErrorHandlingAsyncCallback<Void>() {

                @Override
                public void handleSuccess(final Void result) {
                    _location.switchToViewMode();
                }
            });
        });

        _description.setAsyncEnabled(true);

        _description.addValueChangeHandler(event -> {
            final String newDescription = event.getValue();
            AlbumMediator.getInstance().updateAlbumDescription(_albumId, newDescription, new ErrorHandlingAsyncCallback<Void>() {

                @Override
                public void handleSuccess(final Void result) {
                    _description.switchToViewMode();
                }
            });
        });

        // Hides the panel and sets the button text to the upload label, then clears it so the
        // first opening builds a fresh upload widget.
        showUploadPanel(false);
        _uploadTopPanel.clear();
        // Starts the asynchronous load; setAlbum runs later, after the controls below have already
        // been configured.
        updateAlbumOverviewWidget();
        if (showUpload) {
            // Because the panel was hidden just above, this toggle always opens it; null stands in
            // for the click event that a button press would pass.
            showHideUploadTop(null);
        }
    }

    /**
     * updates the actions enabled or disabled as the images are loading.
     *
     * @param result
     */
    private void updateActions(@Nullable final ListAndCount<AlbumImage> result) {
        _deleteImageLinkTop.setVisible(isDeleteImageVisible(result));
    }

    private boolean isDeleteImageVisible(@Nullable final ListAndCount<AlbumImage> result) {
        // All three conditions must hold: album loaded, ALBUM_SHOW_ACTIONS granted, and
        // AlbumWidget's own check on the page result; before the first load this is always false.
        return (_album != null) && _album.getMay().contains(StaticAction.ALBUM_SHOW_ACTIONS) && AlbumWidget.isDeleteImageVisible(result);
    }

    /**
     * updates the widget's elements with the album object
     *
     * @param album
     */
    private void setAlbum(@Nonnull final Album album) {
        _album = album;
        // ALBUM_UPDATE decides editability of all three text boxes, while showActions gates every
        // action control below.
        final boolean editable = _album.getMay().contains(StaticAction.ALBUM_UPDATE);
        final boolean showActions = _album.getMay().contains(StaticAction.ALBUM_SHOW_ACTIONS);

        _titleCallback.setPageTitle(_album.getTitle());
        _name.setValue(_album.getTitle());
        _name.setEditable(editable);
        _location.setValue(_album.getLocation());
        _location.setEditable(editable);
        // The row stays visible for an editor even when empty, so there is a box to fill in; a
        // reader with a blank location sees no row at all.
        setVisible(_locationRow, editable || !StringUtil.isBlank(_album.getLocation()));
        _description.setValue(_album.getDescription());
        setVisible(_descriptionRow, editable || !StringUtil.isBlank(_album.getDescription()));
        _description.setEditable(editable);

        // Deleting the album needs ALBUM_SHOW_ACTIONS plus ALBUM_DELETE; uploading needs
        // ALBUM_SHOW_ACTIONS plus ALBUM_CREATE.
        final boolean isDeleteAlbumLinkTopVisible = showActions && _album.getMay().contains(StaticAction.ALBUM_DELETE);
        final boolean isShowHideUploadTopVisible = showActions && _album.getMay().contains(StaticAction.ALBUM_CREATE);
        // No page result is at hand here, so null is passed; updateActions recomputes this with
        // real data on the next page load.
        final boolean isDeleteImageLinkTop = isDeleteImageVisible(null);
        _deleteAlbumLinkTop.setVisible(isDeleteAlbumLinkTopVisible);
        _showHideUploadTop.setVisible(isShowHideUploadTopVisible);
        _deleteImageLinkTop.setVisible(isDeleteImageLinkTop);
        setVisible(_actionsContainer, isDeleteAlbumLinkTopVisible || isShowHideUploadTopVisible || isDeleteImageLinkTop);

        _pictures.setAlbumId(_albumId);

        // Cleared first so that repeated reloads replace the owner link instead of adding another
        // one.
        _ownerPanel.clear();
        if (album.getOwner() != null) {
            _ownerPanel.add(PersonUtil.profileLink(album.getOwner(), _clientFactory, PersonUtil.PopupOption.WITH_POPUP));
        }

        _createDate.setText(_clientFactory.dateFormatter().formatDateTime(album.getCreateDate()));
        // The last upload label is filled from the album's edit date.
        _lastUploadDate.setText(_clientFactory.dateFormatter().formatDateTime(album.getEditDate()));
    }

    /**
     * reloads the album and updates the widget with its information
     */
    private void updateAlbumOverviewWidget() {
        // Clearing _album first makes isDeleteImageVisible return false while the reload is in
        // flight.
        _album = null;
        AlbumMediator.getInstance().getAlbumById(_albumId, new ErrorHandlingAsyncCallback<Album>() {

            @Override
            public void handleSuccess(final Album result) {
                setAlbum(result);
            }
        });
    }

    /**
     * sets the upload panel visible or invisible
     *
     * @param show
     */
    private void showUploadPanel(final boolean show) {
        if (show) {
            _showHideUploadTop.setText(ALBUM.closePictureUploadDialog());
            _uploadTopPanel.setVisible(true);
            // The upload widget is created only on the first opening; later toggles show the same
            // instance again.
            if (!_uploadTopPanel.iterator().hasNext()) {
                _uploadTopPanel.setWidget(createImageUploadWidget());
            }
        } else {
            _showHideUploadTop.setText(ALBUM.uploadPhotos());
            _uploadTopPanel.setVisible(false);
        }
    }

    /**
     * show or hide upload panel from top
     *
     */
    @UiHandler("_showHideUploadTop")
    @SuppressWarnings("unused")
    void showHideUploadTop(@Nullable final ClickEvent e) {
        // Toggles relative to the panel's current visibility, so two clicks return it to its
        // previous state.
        showUploadPanel(!_uploadTopPanel.isVisible());
    }

    /**
     * deletes images from top
     *
     * @param e
     */
    @UiHandler("_deleteImageLinkTop")
    @SuppressWarnings("unused")
    void deleteImageLinkTop(@Nonnull final ClickEvent e) {
        // Ids of the images the grid reports as marked for deletion.
        final List<AlbumImageId> deleteList = _pictures.getToDeleteImages();
        if (deleteList.isEmpty()) {
            // With nothing selected only an inline message is shown, which hides itself after a
            // delay, and no server call is made.
            _errorMessageTop.showAndHideAfterDelay(ALBUM.noPhotosSelectedToDelete());
        } else {
            // The list is captured at click time, so images marked while the confirmation popup is
            // open are not part of this deletion.
            ConfirmPopup.makeConfirmPopup(ALBUM.realyWantToDeleteSelectedImages(), event -> {
                AlbumMediator.getInstance().deleteImages(deleteList, new ErrorHandlingAsyncCallback<Void>() {

                    @Override
                    public void handleSuccess(final Void result) {
                        // Reloads the grid so deleted thumbnails disappear.
                        _pictures.update();
                    }
                });

            }).show();
        }
    }

    /**
     * deletes album from top
     *
     * @param e
     */
    @UiHandler("_deleteAlbumLinkTop")
    @SuppressWarnings("unused")
    void deleteAlbumLinkTop(@Nonnull final ClickEvent e) {
        ConfirmPopup.makeConfirmPopup(ALBUM.reallyWantToDeleteAlbum(), event -> {
            AlbumMediator.getInstance().deleteAlbum(_albumId, new ErrorHandlingAsyncCallback<Void>() {

                @Override
                public void handleSuccess(final Void result) {
                    // After deletion the page moves to the albums overview of the parent read from
                    // the cached _album.
                    History.newItem(AlbumsOverviewHandler.token(_album.getParentId()));
                    final MessagePopup pop = new MessagePopup(false, true);
                    pop.setType(3);
                    pop.setContent(new Label(ALBUM.albumSuccessfullyDeleted()));
                    pop.show();
                }
            });

        }).show();
    }

    /**
     * Creates the image upload widget
     *
     * @return the image upload widget
     */
    @Nonnull
    private Widget createImageUploadWidget() {
        final Map<String, String> parameters = new HashMap<String, String>();
        // The upload request carries the album as an albumId form parameter, the numeric id
        // written as a decimal string, for example 42 becomes "42".
        parameters.put("albumId", Long.toString(_albumId.getId()));

        final AbstractOnUploadHandler onUpload = new AbstractOnUploadHandler() {

            @Override
            public void onUpload(final boolean success, final List<JSONObject> paramReturn) {
                // Runs after each upload regardless of the success flag: it fires
                // AlbumChangedEvent for other listeners and reloads the thumbnail grid.
                _clientFactory.eventManager().handleEvent(new AlbumChangedEvent(_album.getParentId(), _albumId));
                AlbumOverviewWidget.this._pictures.update();
            }
        };

        // The upload URL is built from the "/mdlalbum" path and sent together with the parameter
        // map above.
        final ImageUploadWidget result = new ImageUploadWidget(UrlUtil.generateUploadUrl("/mdlalbum"), parameters);

        result.setOnUploadHandler(onUpload);

        return result;
    }

    /**
     * @return 이 위젯이 보여주고 있는 Album의 ID
     */
    @Nonnull
    public AlbumId getAlbumId() {
        return _albumId;
    }
}
