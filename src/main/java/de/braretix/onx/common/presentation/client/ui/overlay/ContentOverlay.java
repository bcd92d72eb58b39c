/*
 * Shows one media item in an overlay above the page. Its content, details and parent panels first
 * hold spinners, and a descriptor's asynchronous load later fills them through its callback. show
 * attaches the widget to the root panel and adds a body class; closeOverlay and hide detach it,
 * remove the class and navigate to the stored history token, or to "!" when that token is blank.
 * updatePager stores the parent and the previous and next ids, and two things turn them into
 * history tokens: the pager anchors and a keyboard preview handler that onLoad registers and
 * onUnload removes. When the overlay was opened without a prior token, setParentId computes the
 * parent's token, replays it through the history manager and makes it the target for closing.
 */
package de.braretix.onx.common.presentation.client.ui.overlay;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.ui.AlbumOverviewHandler;
import de.braretix.onx.album.presentation.client.ui.ImageOverviewHandler;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.PageTitleServiceImpl;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.InPlaceEditLabel;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.common.presentation.client.ui.components.MediaCaption;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayObject;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.presentation.client.PersonMediator;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.presentation.client.ui.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ContentOverlay extends Composite {
    private static final ContentOverlayUiBinder UIBINDER = GWT.create(ContentOverlayUiBinder.class);

    @UiField
    SimplePanel          _contentInner;
    @UiField
    Label                _title;
    @UiField
    Label                _position;
    @UiField
    HTMLPanel            _contentMeasurePanel;
    @UiField
    SimplePanel          _parentItemPanel;
    @UiField
    SimplePanel          _itemDetailsPanel;
    @UiField
    JCIconOnlyAnchor     _pagerLeft;
    @UiField
    JCIconOnlyAnchor     _pagerRight;
    @UiField
    JCIconOnlyAnchor     _closeIcon;

    /**
     * History token navigated to on close. Null means the overlay was opened directly rather than
     * through a history change, which handleDeeplink checks. createOverlayParentToken may later
     * replace it with the parent's token.
     */
    private String                             _lastToken;
    /**
     * Parent waiting for deeplink handling. handleDeeplink sets it only while _lastToken is null,
     * and createOverlayParentToken clears it first, so the parent token is produced at most once
     * per deeplink.
     */
    private ContentOverlayParent               _handleDeeplink = null;
    private final EventManager _eventManager;
    private final ClientFactory _clientFactory;
    private final PageTitleServiceImpl.PageTitleResetCallback _titleResetCallback;
    /**
     * Kept so onUnload can remove the preview handler; otherwise every attach would add another
     * live handler.
     */
    private HandlerRegistration _escapeKeyHandlerRegistration = null;
    /**
     * Set together with _previous and _next by updatePager. The pager anchors and the arrow-key
     * handler both read them, and a null neighbour hides its anchor and makes its arrow key do
     * nothing.
     */
    private ContentOverlayParent _parent;
    private JCMediaContentId _previous;
    private JCMediaContentId _next;

    public ContentOverlay(@Nullable final String lastToken, @Nonnull final ClientFactory clientFactory,
            @Nonnull final PageTitleServiceImpl.PageTitleResetCallback titleResetCallback) {
        _lastToken = lastToken;
        _clientFactory= clientFactory;
        _eventManager = _clientFactory.eventManager();
        _titleResetCallback = titleResetCallback;

        // UiBinder fills the @UiField fields during createAndBindUi, so _closeIcon and the other
        // fields may only be used after this call.
        initWidget(UIBINDER.createAndBindUi(this));
        _closeIcon.setTitle(I18nMediator.BASIC_CONSTANTS.close());

        // a click on the measure panel closes the overlay
        _contentMeasurePanel.addDomHandler(new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    closeOverlay();
                }
            }, ClickEvent.getType());
    }

    @UiHandler("_closeIcon")
    public void closeOverlay(@Nullable final ClickEvent event) {
        closeOverlay();
    }

    /**
     * Replaces whatever the previous item left in all three panels, so paging to another item
     * shows no stale widgets while its load is pending.
     */
    private void addLoadingIcons() {
        setParentWidget(new WaitSpinner(IconSize.TWO_TIMES));
        setDetailsWidget(new WaitSpinner(IconSize.TWO_TIMES));
        setContentWidget(new WaitSpinner(IconSize.FOUR_TIMES));
    }

    /**
     * Does nothing when detached, so the close icon, Escape and a backdrop click can all call it
     * without harm. The ignore request is made before History.newItem so that it covers the
     * navigation started here.
     */
    public void closeOverlay() {
        if (isAttached()) {
            hide();
            _clientFactory.historyManager().ignoreNextHistoryChange();
            _titleResetCallback.reset();

            // A null or blank stored token falls back to "!". For example, a deeplinked overlay
            // whose parent produced no token returns to "!".
            final String lastToken = StringUtil.isBlank(_lastToken) ? "!" : _lastToken;
            LoggingUtil.info(this, "HistoryManager: closed overlay, going to: " + lastToken);
            History.newItem(lastToken);
        }
    }

    /**
     * Dispatches on the parent id's kind: album, entity and profile ids each trigger an async
     * fetch that replaces the parent spinner with a caption on success. Any other kind, or an
     * entity lookup that yields null, leaves the spinner in place. The visitor's return value is
     * ignored.
     */
    private void setParentItemInfoWidget(@Nonnull final GlobalId parentId) {
        parentId.accept(new DefaultItemIdVisitor<Object>() {

            @Override
            public Object visitDefault(final ItemId globalId) {
                return this;
            }

            @Override
            public Object visit(final AlbumId albumId) {
                AlbumMediator.getInstance().getAlbumById(albumId, new ErrorHandlingAsyncCallback<Album>() {

                    @Override
                    public void handleSuccess(final Album result) {
                        setAlbumParentWidget(result);
                    }
                });
                return this;
            }

            @Override
            public Object visit(final EntityId entityId) {
                _clientFactory.entityFactory().controller().getInfoById(entityId,
                        new ErrorHandlingAsyncCallback<EntityInfo>() {

                            @Override
                            public void handleSuccess(final EntityInfo result) {
                                if (result != null) {
                                    setEntityParentWidget(result);
                                }
                            }
                        });

                return this;
            }

            @Override
            public Object visit(final ProfileId profileId) {
                PersonMediator.getInstance().getPersonTeaserModelById(profileId.asPersonId(),
                        new ErrorHandlingAsyncCallback<PersonTeaserModel>() {

                            @Override
                            public void handleSuccess(final PersonTeaserModel result) {
                                setProfileParentWidget(result);
                            }
                        });
                return this;
            }
        });
    }

    /**
     * Loads the parent caption. If a deeplink is pending, it also computes and replays the
     * parent's history token, so that closing returns to the parent instead of "!".
     */
    public void setParentId(@Nonnull final GlobalId itemId, @Nonnull final GlobalId parentId) {
        setParentItemInfoWidget(parentId);

        if (_handleDeeplink != null) {
            // Only visitDefault is overridden, so every parent kind takes this path; its Void
            // result comes from createOverlayParentToken.
            _handleDeeplink.accept(new ContentOverlayParent.Visitor<Void>() {
                @Override
                public Void visitDefault() {
                    return createOverlayParentToken(parentId);
                }
            });
        }
    }

    private void setParentWidget(@Nonnull final Widget parentWidget) {
        _parentItemPanel.setWidget(parentWidget);
    }

    private void setDetailsWidget(@Nonnull final Widget detailsWidget) {
        _itemDetailsPanel.setWidget(detailsWidget);
    }

    protected void setContentDetailsWidget(@Nonnull final ContentDetailsWidget<?> detailsWidget) {
        setDetailsWidget(detailsWidget);
    }

    public void setContentWidget(@Nonnull final Widget contentWidget) {
        _contentInner.setWidget(contentWidget);
    }

    /**
     * Offset size in pixels of the measure panel. GWT reports 0 while the panel is not displayed.
     */
    public int getContentWidth() {
        return _contentMeasurePanel.getOffsetWidth();
    }

    public int getContentHeight() {
        return _contentMeasurePanel.getOffsetHeight();
    }

    /**
     * Deeplink detection runs before the load starts. Spinners are set before the async call, so
     * the old item disappears at once. The overlay is added to the root panel only when detached,
     * so paging reuses the attached instance. On success the callback runs the descriptor's
     * initOverlay and then updatePager.
     */
    public <I extends JCMediaContentId, T extends JCMediaContent<I>> void show(@Nonnull final I itemId,
            @Nonnull final ContentOverlayParent contentOverlayParent,
            @Nonnull final ContentOverlayDescriptor<I, T> overlay, final boolean handleDeeplink) {
        if (handleDeeplink) {
            handleDeeplink(contentOverlayParent);
        }

        addLoadingIcons();

        if (!isAttached()) {
            RootPanel.get().add(this);
        }
        // hide removes this class again.
        RootPanel.getBodyElement().addClassName("overflowHidden");

        overlay.load(itemId, contentOverlayParent, new LoadContentOverlayAsyncCallback<T>(this, contentOverlayParent, overlay));
    }

    /**
     * The content widget is hidden before the overlay is detached. The body class is removed even
     * when the overlay is not attached.
     */
    public void hide() {
        if (isAttached()) {
            _contentInner.getWidget().setVisible(false);
            removeFromParent();
        }
        RootPanel.getBodyElement().removeClassName("overflowHidden");
    }

    /**
     * Builds the details widget with this overlay's client factory and installs it in the details
     * panel immediately. It is returned so the caller can keep working with it.
     */
    @Nonnull
    public <T extends JCMediaContent<?>> ContentDetailsWidget<T> createDetailsWidget(@Nonnull final T content, @Nonnull final InPlaceEditLabel title,
            @Nonnull final ContentDetailsWidget.OnSave onSave, @Nonnull final EditableContentDetailsTypeSpecificWidget editableContent, @Nonnull final Widget info) {
        final ContentDetailsWidget<T> detailsWidget = new ContentDetailsWidget<T>(content, title, onSave,
                editableContent, info, _clientFactory);
        setContentDetailsWidget(detailsWidget);
        return detailsWidget;
    }

    public void updateTitle(@Nullable final String title) {
        // A blank or null title becomes empty text; the same text is used for both label and
        // tooltip.
        final String text = StringUtil.isBlank(title) ? "" : title;
        _title.setText(text);
        _title.setTitle(text);
    }

    public void updatePager(@Nonnull final ContentOverlayObject<?> result,
            @Nonnull final ContentOverlayParent contentOverlayParent) {
        // The fields are stored before the anchors are refreshed, because the private updatePager
        // reads _parent.
        _parent = contentOverlayParent;
        _previous = result.getPrev();
        _next = result.getNext();
        updatePager(_previous, _pagerLeft);
        updatePager(_next, _pagerRight);

        final int totalCount = result.getTotalCount();
        // The result's position is zero-based: position 2 with a total of 5 displays
        // positionXOfY(3, 5). With a total of 0 or 1 the label is emptied.
        _position.setText(totalCount > 1 ? I18nMediator.BASIC_MESSAGES.positionXOfY(result.getPosition() + 1, totalCount) : "");
    }

    /**
     * A null id hides the anchor. Otherwise the anchor's target is the token that the stored
     * parent's visitor builds from that id.
     */
    private void updatePager(@Nullable final JCMediaContentId otherId, @Nonnull final JCIconOnlyAnchor pager) {
        boolean visible = otherId != null;
        pager.setVisible(visible);
        if (visible) {
            pager.setTargetHistoryToken(_parent.accept(new TokenVisitor(otherId)));
        }
    }

    @UiTemplate("templates/ContentOverlay.ui.xml")
    interface ContentOverlayUiBinder extends UiBinder<HTMLPanel, ContentOverlay> {

    }

    /**
     * Maps a media id to its history token: album images use the image overview token, and drive
     * documents use the preview link for the current location.
     */
    private static final class IdVisitor implements JCMediaContentId.Visitor<String> {

        @Override
        public String visit(final AlbumImageId albumImageId) {
            return ImageOverviewHandler.token(albumImageId);
        }

        @Override
        public String visit(final DriveDocumentId driveDocumentId) {
            return PreviewManager.getPreviewLinkForCurrentLocation(driveDocumentId, null);
        }

    }

    /**
     * Builds the token for a neighbouring item. Only visitDefault is implemented, so the token
     * depends on the neighbour's id alone, not on the parent's kind.
     */
    private static final class TokenVisitor implements ContentOverlayParent.Visitor<String> {
        private final JCMediaContentId _otherId;

        private TokenVisitor(@Nonnull final JCMediaContentId otherId) {
            _otherId = otherId;
        }

        @Override
        public String visitDefault() {
            return _otherId.accept(new IdVisitor());
        }
    }

    private void handleDeeplink(@Nonnull final ContentOverlayParent contentOverlayParent) {
        if (_lastToken == null) { // we come from a deeplink (not via History-Change)
            _handleDeeplink = contentOverlayParent;
        }
    }

    /**
     * Clears the pending deeplink first. Album, entity, profile and workstream-message parents map
     * to their own tokens; any other kind gives "" and nothing more happens. A non-blank token is
     * passed to the history manager and stored as _lastToken, so closing navigates to the parent.
     * Returns null to fit Visitor<Void>.
     */
    @CheckForNull
    private Void createOverlayParentToken(@Nonnull final GlobalId parentId) {
        _handleDeeplink = null;

        String historyToken = parentId.accept(new DefaultItemIdVisitor<String>() {
            @Override
            public String visitDefault(final ItemId globalId) {
                return "";
            }

            @Override
            public String visit(final AlbumId albumId) {
                return AlbumOverviewHandler.token(albumId);
            }

            @Override
            public String visit(final EntityId entityId) {
                return EntityOverviewHandler.token(entityId);
            }

            @Override
            public String visit(final ProfileId profileId) {
                return ReactProfileComponent.token(profileId.asPersonId());
            }

            @Override
            public String visit(final WorkstreamMessageId workstreamMessageId) {
                return WorkstreamMessageHandler.token(workstreamMessageId);
            }

        });

        if (!StringUtil.isBlank(historyToken)) {
            ClientFactoryImpl.INSTANCE.historyManager().onHistoryChanged(historyToken);
            _lastToken = historyToken;
        }

        return null;
    }

    /**
     * Links the entity name to its overview; an icon is set only when the logo creator returns
     * one.
     */
    private void setEntityParentWidget(@Nonnull final EntityInfo entity) {
        MediaCaption caption = new MediaCaption();
        caption.setCaption(new Hyperlink(entity.getName(), EntityOverviewHandler.token(entity.getId())));
        Widget icon = EntityLogoCreator.DEFAULT.create(entity, false);
        if (icon != null) {
            caption.setIcon(icon);
        }
        setParentWidget(caption);
    }

    /**
     * Links the person's full name to the profile and shows the small user image built from the
     * logo.
     */
    private void setProfileParentWidget(@Nonnull final PersonTeaserModel result) {
        MediaCaption caption = new MediaCaption();
        caption.setCaption(new Hyperlink(result.getFullName(), ReactProfileComponent.token(result.getId())));
        caption.setIcon(new Image(ImageUrlUtil.getFullSmallUserImageUrl(result.getLogo())));

        setParentWidget(caption);
    }

    /**
     * An album without an album image passes a null filename to the URL helper.
     */
    private void setAlbumParentWidget(@Nonnull final Album result) {
        final MediaCaption caption = new MediaCaption();
        caption.setCaption(new Hyperlink(result.getTitle(), AlbumOverviewHandler.token(result.getId())));
        caption.addSubcaption(new Label(result.getDescription()));
        final AlbumImage albumImage = result.getAlbumImage();
        String filename = albumImage == null ? null : albumImage.getFilename();
        caption.setIcon(new Image(ImageUrlUtil.getFullAlbumImageUrl(ImageSize.SMALL, filename)));
        setParentWidget(caption);
    }

    /**
     * While attached, watches every keydown. Keys typed in a textarea or in an element with a
     * non-empty contenteditable attribute are left alone. Escape closes the overlay; left and
     * right arrows navigate through History to the neighbours set by updatePager.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        _escapeKeyHandlerRegistration = Event.addNativePreviewHandler(new Event.NativePreviewHandler() {
            @Override
            public void onPreviewNativeEvent(Event.NativePreviewEvent npe) {
                NativeEvent ne = npe.getNativeEvent();
                if ("keydown".equals(ne.getType())) {
                    if ("TEXTAREA".equals(Element.as(ne.getEventTarget()).getNodeName())) {
                        return;
                    } else if (!Element.as(ne.getEventTarget()).getAttribute("contenteditable").equals("")) {
                        return;
                    }
                    switch (ne.getKeyCode()) {
                        case KeyCodes.KEY_ESCAPE:
                            closeOverlay();
                            break;
                        case KeyCodes.KEY_LEFT:
                            if (_previous != null && _parent != null) {
                                History.newItem(_parent.accept(new TokenVisitor(_previous)));
                            }
                            break;
                        case KeyCodes.KEY_RIGHT:
                            if (_next != null && _parent != null) {
                                History.newItem(_parent.accept(new TokenVisitor(_next)));
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Removing the handler stops a detached overlay from reacting to keys; nulling the field keeps
     * a second unload from removing it twice.
     */
    @Override
    protected void onUnload() {
        super.onUnload();
        if (_escapeKeyHandlerRegistration != null) {
            _escapeKeyHandlerRegistration.removeHandler();
            _escapeKeyHandlerRegistration = null;
        }
    }
}
