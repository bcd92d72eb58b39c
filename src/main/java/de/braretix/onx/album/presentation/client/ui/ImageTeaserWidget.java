/*
 * Shows one album image as a teaser: the big-size picture, an optional in-place editable title, a
 * selection checkbox for deletion and an optional insert link. The image's permission set decides
 * what appears: ALBUM_UPDATE makes the title editable and ALBUM_DELETE shows the checkbox. Title
 * edits are sent to the album mediator. While attached, the widget listens for title changes of
 * the same image and mirrors them.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.NoHistoryHyperlink;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.UIObject;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.events.ImageTitleChangedEvent;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.AbstractInPlaceEdit;
import de.braretix.onx.common.presentation.client.ui.InPlaceOneLineTextBox;
import de.braretix.onx.common.shared.model.action.StaticAction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The kind of a teaser can vary depending on context.
 */
public class ImageTeaserWidget extends Composite {

    @UiTemplate("templates/ImageTeaserWidget.ui.xml")
    interface ImageTeaserWidgetUIBinder extends UiBinder<HTMLPanel, ImageTeaserWidget> {
    }

    private static final ImageTeaserWidgetUIBinder UI_BINDER = GWT.create(ImageTeaserWidgetUIBinder.class);

    @UiField
    DivElement _imageSelectContainer;
    @UiField
    CheckBox _checkbox;
    @UiField
    SimplePanel _imagePanel;
    @UiField
    FlowPanel _titlePanel;
    @UiField
    InPlaceOneLineTextBox _title;
    @UiField
    NoHistoryHyperlink _insertImage;

    /**
     * Fixed for the widget's life. Its id filters title change events, and its permission set is
     * read again on every isDeleteSelected call.
     */
    private final AlbumImage _image;
    private final EventManager.EventManagerHelper _eventManagerHelper;

    public ImageTeaserWidget(@Nonnull final AlbumImage image,
                             @Nullable final AlbumWidget.ImageClickCallback imageClickCallback,
                             final boolean insertImageVisible,
                             final boolean imageTitleVisible,
                             @Nonnull final EventManager eventManager) {
        _image = image;
        _eventManagerHelper = new EventManager.EventManagerHelper(eventManager);
        initWidget(UI_BINDER.createAndBindUi(this));

        final Image i = new Image(ImageUrlUtil.getFullAlbumImageUrl(ImageSize.BIG, image.getFilename()));
        // The picture and the insert link share one handler that passes this image. With a null
        // callback neither reacts to clicks, and the picture gets no clickable style.
        if (imageClickCallback != null) {
            final ClickHandler imageClickHandler = (event) -> imageClickCallback.onClick(_image);
            i.addClickHandler(imageClickHandler);
            _insertImage.addClickHandler(imageClickHandler);
            i.addStyleName("clickable");
        }
        _imagePanel.setWidget(i);
        
        // Example: with imageTitleVisible true, a user without ALBUM_UPDATE whose image title has
        // text sees the title read-only. The same user sees no title panel when the title has no
        // text.
        final boolean titlePanelVisible = isTitlePanelVisible(imageTitleVisible);
        _titlePanel.setVisible(titlePanelVisible);
        if (titlePanelVisible) {
            // Title setup runs only when the panel is shown, so a hidden panel's title box keeps
            // its template defaults.
            _title.setValue(image.getTitle());
            _title.setEditLinkText("");
            _title.setAsyncEnabled(true);
            _title.setMaxLength(255);
            // A changed value is sent to the server. The box returns to view mode only when the
            // update succeeds.
            _title.addValueChangeHandler((event) -> {
                AlbumMediator.getInstance().updateImageTitle(_image.getId(), event.getValue(),
                    new ErrorHandlingAsyncCallback<Void>() {
                        @Override
                        public void handleSuccess(final Void result) {
                            _title.setViewMode(AbstractInPlaceEdit.ViewMode.DECK_INDEX_VIEW);
                        }
                    });
            });
            _title.setEditable(image.getMay().contains(StaticAction.ALBUM_UPDATE));
        }

        UIObject.setVisible(_imageSelectContainer, image.getMay().contains(StaticAction.ALBUM_DELETE));
        _insertImage.setVisible(insertImageVisible);
    }

    /**
     * Requires the caller to ask for titles, and also requires that the image either may be
     * updated or already has a title with text.
     */
    private boolean isTitlePanelVisible(final boolean imageTitleVisible) {
        return imageTitleVisible
                && (_image.getMay().contains(StaticAction.ALBUM_UPDATE)
                        || ClientStringUtil.hasText(_image.getTitle()));
    }

    public boolean isDeleteSelected() {
        // Needs the delete permission as well as a ticked checkbox. Boolean.TRUE.equals treats a
        // null checkbox value as not selected.
        return _image.getMay().contains(StaticAction.ALBUM_DELETE) && Boolean.TRUE.equals(_checkbox.getValue());
    }

    @Nonnull
    public AlbumImage getImage() {
        return _image;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // The listener is added through the helper on every attach and removed through the same
        // helper in onUnload, so each attach is paired with a removal.
        _eventManagerHelper.registerListener(ImageTitleChangedEvent.class, event -> {
            // only update if it is the right image:
            if (_image.getId().equals(event.getId())) {
                _title.setValue(event.getNewTitle());
            }
        });
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        _eventManagerHelper.onUnloadRemoveHandlersFromManager();
    }
}
