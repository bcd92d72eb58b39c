/*
 * Shows a dialog where the user creates an album under a fixed parent id and, once any albums
 * exist under that parent, also sees them as a paged list of thumbnails linking to their
 * overviews. The constructor sets up validation, starts the asynchronous album list load, and
 * opens in create-only mode. The list callback leaves that mode only when the first page comes
 * back non-empty. Adding an album validates the fields, inserts a DBAlbum, fires AlbumAddedEvent,
 * then hides the dialog and navigates to the new album. While the dialog is attached, any history
 * change hides it.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.client.validator.ValidatableTextBox;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.github.gwtbootstrap.client.ui.Thumbnail;
import com.github.gwtbootstrap.client.ui.Thumbnails;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.events.AlbumAddedEvent;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.ValidatorPanel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;

/**
 * Dialog to create a new album or select one of the existing albums.
 */
public class NewAlbumPopup extends JCDialogBox {
    private static final AlbumConstants ALBUM = I18nMediator.ALBUM;
    /**
     * Page size for the existing-albums pager; each page request asks the server for up to this
     * many albums.
     */
    private static final int ITEMS_PER_PAGE = 9;
    /**
     * Character limits handed to the validatable text boxes in initValidator.
     */
    private static final int TITLE_MAX_LEN = 255;
    private static final int LOCATION_MAX_LEN = 80;

    @UiTemplate("templates/NewAlbumPopupContent.ui.xml")
    interface NewAlbumPopupContentUIBinder extends UiBinder<HTMLPanel, NewAlbumPopupContent> {
    }

    private static final NewAlbumPopupContentUIBinder CONTENT_UI_BINDER = GWT.create(NewAlbumPopupContentUIBinder.class);

    /**
     * Inner (non-static) class so its UiHandlers can delegate to the enclosing popup's addAlbum
     * and cancel. Its fields are filled by the UiBinder from the template.
     */
    class NewAlbumPopupContent extends Composite {
        @UiField
        ValidatableTextBox _title;
        @UiField
        ValidatableTextBox _location;
        @UiField
        TextArea _description;
        @UiField
        Panel _existingAlbumsPanel;
        @UiField
        Panel _existingAlbumsList;
        @UiField
        Panel _createAlbumPanel;
        @UiField
        JCButton _addAlbum;

        public NewAlbumPopupContent() {
            initWidget(CONTENT_UI_BINDER.createAndBindUi(this));
        }

        @UiHandler("_addAlbum")
        void addAlbum(final ClickEvent e) {
            NewAlbumPopup.this.addAlbum();
        }

        /**
         * The cancel button is bound from the template by name only and has no UiField here.
         */
        @UiHandler("_cancel")
        void cancel(final ClickEvent e) {
            NewAlbumPopup.this.cancel();
        }

    }

    private final NewAlbumPopupContent _newAlbumContent = new NewAlbumPopupContent();
    /**
     * Set in onLoad and removed in onUnload, so it is null until the dialog is first attached.
     */
    private HandlerRegistration _historyHandler = null;
    // parent to create the new album in
    private final GlobalId _parentId;

    /**
     * Collects the wrapped title and location boxes so addAlbum can validate them all with one
     * call.
     */
    private final ValidatorPanel.ValidatorPanelUtils _validatorPanelUtils = new ValidatorPanel.ValidatorPanelUtils();

    /**
     * Creates the "add album" dialog.
     */
    @Deprecated
    public NewAlbumPopup(@Nonnull final GlobalId parentId) {
        super(false, true);
        _parentId = parentId;
        // Starts in create-only mode. The asynchronous list load removes this class if the parent
        // already has albums.
        _newAlbumContent.addStyleName("create-only");
        setText(ALBUM.selectOrCreateAlbum());
        initValidator();
        // The load is asynchronous, so the dialog is shown before any albums arrive.
        updateAlbumList();
        setContent(_newAlbumContent);
    }

    private void initValidator() {
        // title
        _newAlbumContent._title.setMandatory(true);
        _newAlbumContent._title.setMaxLength(TITLE_MAX_LEN);
        _validatorPanelUtils.addWrappedValidatable(_newAlbumContent._title);

        // location
        _newAlbumContent._location.setMaxLength(LOCATION_MAX_LEN);
        _validatorPanelUtils.addWrappedValidatable(_newAlbumContent._location);
    }

    /**
     * Builds a pager whose provider renders each album as a linked thumbnail and loads pages
     * through AlbumMediator for this dialog's parent. The pager is appended to the list panel, so
     * each call adds one more pager.
     */
    void updateAlbumList() {
        final PanelPagingWidget<Album> pager = new PanelPagingWidget<Album>(ITEMS_PER_PAGE, new Thumbnails(),
                new Thumbnails(), new PanelPagingWidgetProvider<Album>() {

            @Override
            public Widget createItemWidget(final Album album, final int index, final boolean firstItemOfPage,
                    final boolean lastItemOfPage) {
                final AnchorPanel navLink = new AnchorPanel();
                navLink.setTitle(album.getTitle());
                // The link's history token points at the album overview. Following it changes
                // history, which also closes this dialog through the onLoad handler.
                navLink.setTargetHistoryToken(AlbumOverviewHandler.token(album.getId(), true));
                final Thumbnail thumb = new Thumbnail();
                thumb.setSize(2);
                // Albums without a cover image pass a null filename to the URL helper.
                final String filename = album.getAlbumImage() == null ? null : album.getAlbumImage().getFilename();
                final Image image = new Image(ImageUrlUtil.getFullAlbumImageUrl(ImageSize.SMALL, filename));
                thumb.add(image);
                thumb.add(new com.github.gwtbootstrap.client.ui.Caption(album.getTitle()));
                navLink.add(thumb);
                return navLink;
            }

            @Override
            public void getListAndCount(final int offset, final int limit,
                    final AsyncCallback<ListAndCount<Album>> callback) {
                AlbumMediator.getInstance().getAlbumListByParentId(_parentId, offset, limit,
                        new ErrorHandlingAsyncCallback<ListAndCount<Album>>() {

                    @Override
                    public void handleSuccess(final ListAndCount<Album> result) {
                        // The pager gets the result first. The mode switch below runs only for a
                        // non-empty page.
                        callback.onSuccess(result);
                        // switch into list mode
                        if (!result.isEmpty()) {
                            // Leaving create-only mode shows the list, and center() repositions
                            // the dialog because its contents have changed.
                            _newAlbumContent.removeStyleName("create-only");
                            center();
                        }
                    }

                });
            }
        });
        // Only the bottom pager is shown.
        pager.setShowTopPager(false);
        pager.update();
        _newAlbumContent._existingAlbumsList.add(pager);
    }

    /**
     * Adds the new {@link Album} to the data store.
     */
    void addAlbum() {
        try {
            // Throws ValidationException when a field breaks its mandatory or length rule. The
            // catch below then skips building and inserting the album.
            _validatorPanelUtils.validate();
            final DBAlbum album = new DBAlbum();
            album.setParentId(_parentId);
            album.setTitle(_newAlbumContent._title.getText());
            album.setLocation(_newAlbumContent._location.getText());
            album.setDescription(_newAlbumContent._description.getText());

            // create album and navigate there.
            final ErrorHandlingAsyncCallback<AlbumId> callback = new ErrorHandlingAsyncCallback<AlbumId>() {
                @Override
                public void handleSuccess(final AlbumId result) {
                    // fire event
                    final ClientFactoryImpl clientFactory = ClientFactoryImpl.INSTANCE;
                    // Listeners get the parent id rather than the new album id.
                    clientFactory.eventManager().handleEvent(new AlbumAddedEvent(_parentId));
                    // the album is now properly created
                    NewAlbumPopup.this.hide();
                    // Hides the dialog before navigating to the new album's overview.
                    History.newItem(AlbumOverviewHandler.token(result, true));
                }
            };

            AlbumMediator.getInstance().insertAlbum(album, callback);
        } catch (final ValidationException e) {
            // nothing to do here
        }
    }

    void cancel() {
        hide();
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Registered on attach so that browser back or any other history change closes the open
        // dialog.
        _historyHandler = History.addValueChangeHandler(new ValueChangeHandler<String>() {

            @Override
            public void onValueChange(final ValueChangeEvent<String> event) {
                // close the dialog if the history changes, e.g. on back button
                NewAlbumPopup.this.hide();
            }
        });
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        // Pairs with the registration in onLoad so the history handler does not outlive the
        // dialog's attachment.
        _historyHandler.removeHandler();
    }

}
