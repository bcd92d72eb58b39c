/*
 * Describes how an album image is shown in the content overlay. load asks AlbumMediator for the
 * image, and initOverlay sets the page and overlay titles, an in-place title editor, the detail
 * widgets, a delete option and the picture itself. Title edits are saved through AlbumMediator
 * and, on success, update the overlay title and broadcast ImageTitleChangedEvent through the
 * EventManager. OverlayImage shows the original-size file and refits it to the overlay's content
 * area on load, on window resize and when the info area is toggled. DeleteLinkClickHandler asks
 * for confirmation, deletes the image, closes the overlay and broadcasts ImageDeletedEvent.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.events.ImageDeletedEvent;
import de.braretix.onx.album.presentation.client.events.ImageTitleChangedEvent;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.InPlaceEditLabel;
import de.braretix.onx.common.presentation.client.ui.overlay.ContentDetailsTypeSpecificWidget;
import de.braretix.onx.common.presentation.client.ui.overlay.ContentDetailsWidget;
import de.braretix.onx.common.presentation.client.ui.overlay.ContentOverlay;
import de.braretix.onx.common.presentation.client.ui.overlay.ContentOverlayDescriptor;
import de.braretix.onx.common.presentation.client.ui.overlay.EditableContentDetailsTypeSpecificWidget;
import de.braretix.onx.common.presentation.client.ui.overlay.LoadContentOverlayAsyncCallback;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ImageOverlay implements ContentOverlayDescriptor<AlbumImageId, AlbumImage> {

  private static final BasicConstants BASIC_CONSTANTS = I18nMediator.BASIC_CONSTANTS;
  private static final AlbumConstants ALBUM_CONSTANTS = I18nMediator.ALBUM;

  /**
   * Set by initOverlay and replaced on each call; null before the first, which is why
   * onToggleInfoAreaVisibility checks it.
   */
  @CheckForNull
  private OverlayImage _imageWidget = null;
  private final EventManager _eventManager;
  private final PageTitleCallback _titleCallback;
  private final DateFormatter _dateFormatter;

  public ImageOverlay(final EventManager eventManager,
                      final DateFormatter dateFormatter,
                      final PageTitleCallback titleCallback) {
    _eventManager = eventManager;
    _dateFormatter = dateFormatter;
    _titleCallback = titleCallback;
  }

  @Override
  public void load(final AlbumImageId imageId,
                   final ContentOverlayParent contentOverlayParent,
                   final LoadContentOverlayAsyncCallback<AlbumImage> callback) {
    // Fetching is delegated to the mediator, which receives the overlay's callback unchanged.
    AlbumMediator.getInstance().getImageById(imageId, contentOverlayParent, callback);
  }

  @Override
  public void initOverlay(final ContentOverlay contentOverlay,
                          final AlbumImage image) {
    final String imageTitle = image.getTitle();
    // The page title gets a picture/no-title placeholder when the title is null or empty, while
    // the overlay title receives the raw value.
    final String pageTitle = Strings.isNullOrEmpty(imageTitle) ? ALBUM_CONSTANTS.picture() + ": " + BASIC_CONSTANTS.noTitle() : imageTitle;
    _titleCallback.setPageTitle(pageTitle);
    contentOverlay.updateTitle(imageTitle);
    contentOverlay.setParentId(image.getId(), image.getAlbumId());

    // The overlay title and the broadcast event use the new value only after the server update
    // succeeds; the error case is left to ErrorHandlingAsyncCallback.
    final ValueChangeHandler<String> onTitleChangeHandler = new ValueChangeHandler<String>() {

      @Override
      public void onValueChange(final ValueChangeEvent<String> event) {
        AlbumMediator.getInstance().updateImageTitle(image.getId(), event.getValue(), new ErrorHandlingAsyncCallback<Void>() {

          @Override
          public void handleSuccess(final Void result) {
            contentOverlay.updateTitle(event.getValue());
            _eventManager.handleEvent(new ImageTitleChangedEvent(image.getId(), event.getValue()));
          }
        });
      }
    };


    // The label is editable only when the image's permitted actions include ALBUM_UPDATE, and
    // input is capped at 255 characters.
    final boolean titleEditable = image.getMay().contains(StaticAction.ALBUM_UPDATE);
    final InPlaceEditLabel titleLabel = new InPlaceEditLabel(imageTitle, ALBUM_CONSTANTS.title(), BASIC_CONSTANTS.noTitle());
    titleLabel.setEditable(titleEditable);
    titleLabel.setMaxLength(255);
    titleLabel.addValueChangeHandler(onTitleChangeHandler);

    // Title saving happens in the value change handler above, so the details widget gets the NOOP
    // save action.
    ContentDetailsWidget<AlbumImage> detailsWidget = contentOverlay.createDetailsWidget(image, titleLabel,
                                                                                        ContentDetailsWidget.OnSave.NOOP,
                                                                                        new EditableContentDetailsTypeSpecificWidget(),
                                                                                        createInfoWidget(image));

    // Options are added after the details widget exists, because the delete link is attached to
    // it.
    addOptions(contentOverlay, image, detailsWidget);

    // The image widget is kept in a field so info-area toggles can refit it later.
    _imageWidget = new OverlayImage(contentOverlay, image);
    contentOverlay.setContentWidget(_imageWidget);
  }


  private void addOptions(final ContentOverlay contentOverlay, final AlbumImage image, final ContentDetailsWidget<AlbumImage> detailsWidget) {
    ImmutableSet<Action> allowedActions = image.getMay();
    // The delete link appears only when the image's permitted actions include ALBUM_DELETE.
    if (allowedActions.contains(StaticAction.ALBUM_DELETE)) {
      detailsWidget.addOptionsLink(IconType.TRASH, I18nMediator.ALBUM.deleteImage(), new DeleteLinkClickHandler(contentOverlay, image, _eventManager));
    }
  }

  @Nonnull
  private ContentDetailsTypeSpecificWidget createInfoWidget(final AlbumImage content) {
    final ContentDetailsTypeSpecificWidget detailsWidget = new ContentDetailsTypeSpecificWidget();
    // The info area shows a single row with the formatted creation date and time.
    detailsWidget.addRow(new Label(_dateFormatter.formatDateTime(content.getCreateDate())));
    return detailsWidget;
  }

  @Override
  public void onToggleInfoAreaVisibility() {
    // Recalculate image size
    if (_imageWidget != null) {
      _imageWidget.recalcImageSize();
    }
  }

  /**
   * Image that shows the original-size file and fits it into the overlay's content area, using the
   * natural size captured at load.
   */
  private static class OverlayImage extends Image {

    @CheckForNull
    private HandlerRegistration _resizeHandler = null;

    private int _imageWidth;
    private int _imageHeight;
    private final ContentOverlay _contentOverlay;

    public OverlayImage(@Nonnull final ContentOverlay contentOverlay, @Nonnull final AlbumImage image) {
      super(ImageUrlUtil.getFullAlbumImageUrl(ImageSize.ORIGINAL, image.getFilename()));

      _contentOverlay = contentOverlay;

      final LoadHandler loadHandler = new LoadHandler() {

        @Override
        public void onLoad(final LoadEvent event) {
          _imageWidth = getWidth();
          _imageHeight = getHeight();
          recalcImageSize();
        }
      };
      // A nonzero size means the image already has dimensions, so the handler runs at once with a
      // null event, which it never reads; otherwise it waits for the load event.
      if (getWidth() != 0 && getHeight() != 0) {
        // Image is already loaded.
        loadHandler.onLoad(null);
      }
      else {
        this.addLoadHandler(loadHandler);
      }
    }

    /**
     * Shows the natural size only when the content area is strictly larger in both directions;
     * otherwise it compares aspect ratios by cross-multiplying, with long values, and pins the
     * tighter side. Content 800x600 with a 1600x900 image gives 720000 < 960000, so width becomes
     * 800px. With a 900x1200 image it gives 960000 >= 540000, so height becomes 600px.
     */
    private void recalcImageSize() {
      final long contentWidth = _contentOverlay.getContentWidth();
      final long contentHeight = _contentOverlay.getContentHeight();
      if (contentWidth > _imageWidth && contentHeight > _imageHeight) {
        // If content is larger than image, show full image.
        setPixelSize(_imageWidth, _imageHeight);
      }
      else if (contentWidth * _imageHeight < contentHeight * _imageWidth) {
        // If image is wider than content, set width to content size, and height accordingly
        setWidth(contentWidth + "px");
        setHeight("auto");
      }
      else {
        // If image is higher than content, set height to content size, and width accordingly
        setWidth("auto");
        setHeight(contentHeight + "px");
      }
    }

    @Override
    protected void onLoad() {
      super.onLoad();
      // The window resize listener lives only while the image is attached; onUnload removes it so
      // a detached image stops refitting.
      _resizeHandler = Window.addResizeHandler(new ResizeHandler() {

        @Override
        public void onResize(final ResizeEvent event) {
          recalcImageSize();
        }
      });
    }

    @Override
    protected void onUnload() {
      super.onUnload();
      // The registration is cleared after removal, so a repeated unload does not remove it twice.
      if (_resizeHandler != null) {
        _resizeHandler.removeHandler();
        _resizeHandler = null;
      }
    }
  }

  /**
   * Opens a yes/no confirmation, and only the confirm handler deletes the image.
   */
  private static class DeleteLinkClickHandler implements ClickHandler {

    private final AlbumImage _imageToDelete;
    private final ContentOverlay _contentOverlay;
    private final EventManager _eventManager;

    public DeleteLinkClickHandler(@Nonnull final ContentOverlay contentOverlay,
                                  @Nonnull final AlbumImage image,
                                  @Nonnull final EventManager eventManager) {
      _contentOverlay = contentOverlay;
      _imageToDelete = image;
      _eventManager = eventManager;
    }

    @Override
    public void onClick(final ClickEvent event) {
      ConfirmPopup.makeConfirmPopup(I18nMediator.ALBUM.reallyWantToDeletePhoto(), new ClickHandler() {

        @Override
        public void onClick(final ClickEvent event) {
          AlbumMediator.getInstance().deleteImage(_imageToDelete.getId(), new ErrorHandlingAsyncCallback<Void>() {

            @Override
            public void handleSuccess(final Void result) {
              // The overlay closes before the deletion event is broadcast, carrying the parent,
              // album and image ids.
              _contentOverlay.closeOverlay();
              if (_imageToDelete != null) {
                _eventManager.handleEvent(new ImageDeletedEvent(_imageToDelete.getParentOfAlbum(), _imageToDelete.getAlbumId(),
                                                                _imageToDelete.getId()));
              }
            }
          });
        }
      }, null, ConfirmPopup.ButtonType.YES_NO).show();
    }
  }
}
