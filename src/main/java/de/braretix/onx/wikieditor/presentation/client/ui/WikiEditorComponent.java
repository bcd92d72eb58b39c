/*
 * Shows a wiki editor's content together with its version and author info, and mediates between
 * the edit presenter and the backup and lock banners. The constructor, and reloadData after a
 * lock, build a WikiEditorPresenter with an AutomaticBackupSaver, route its save events to
 * setCurrentVersion, and call setBackup to decide whether the page starts locked. A stored backup
 * locks editing. If the current user wrote it, a restore banner appears; otherwise a locked-by
 * banner names the author. The three button handlers and deleteWikiBackup hide the banners and
 * unlock the presenter, while the presenter calls back through pageLocked, onSaveError and
 * flashLockedMessage.
 */
package de.braretix.onx.wikieditor.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientRelativeDateUtil;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.browsersearch.BrowserSearchWidget;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediator;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediatorInterface;
import de.braretix.onx.wikieditor.presentation.client.WikiFullscreenPresenter;
import de.braretix.onx.wikieditor.presentation.client.WikiVersionsHandler;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.wikieditor.shared.model.WikiBackupTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class WikiEditorComponent extends Composite implements WikiEditorComponentPresenter {

    /**
     * 4 weeks in milliseconds: 4*7*24*60*60*1000 = 2,419,200,000. That exceeds the int maximum of
     * 2,147,483,647, so the long literals are needed to avoid overflow.
     */
    private static final long FOUR_WEEKS = 4l * 1000l * 60l * 60l * 24l * 7l;

    private static final WikiEditorMessages WIKI_EDITOR_MSG = I18nMediator.WIKI_EDITOR_MSG;

    private static final WikiEditorConstants WIKI_EDITOR_CONSTANTS = I18nMediator.WIKI_EDITOR;

    @UiTemplate("templates/WikiEditorComponent.ui.xml")
    interface WikiEditorComponentUIBinder extends UiBinder<FlowPanel, WikiEditorComponent> {
        // no impl.
    }

    private static final WikiEditorComponentUIBinder UI_BINDER = GWT.create(WikiEditorComponentUIBinder.class);

    @UiField
    InfoBoxWidget _infoBoxWidget;

    @UiField
    HTMLPanel _pageLockedPanel;

    @UiField
    Panel _pageLockedByPanel;

    @UiField
    HTMLPanel _pageRestoreBackupPanel;

    @UiField
    InlineLabel _restoreTimeLabel;

    @UiField
    HTMLPanel _viewPanel;

    @UiField
    SimplePanel _inlineEditorContainer;

    @UiField
    Panel _versionInfoPanel;

    @UiField
    IconAnchor _showHistoryLink;

    @UiField
    Panel _currentVersionPanel;

    @UiField
    Panel _auhtorInfoPanel;

    @UiField
    SimplePanel _browserSearch;

    @UiField
    HTMLPanel _wikiEditorInfoPanel;

    private final ClientFactory _clientFactory;

    private final PopupHelper _popupHelper;

    private final WikiEditorMediatorInterface _mediator;

    /**
     * reloadData replaces this with a new instance, so handlers must reach the presenter through
     * this field and not through a saved copy.
     */
    private WikiEditorPresenter _presenter;

    /**
     * True when the editor's permitted actions include WIKI_SAVE; recomputed on every reload.
     */
    private boolean _mayEdit;

    private WikiEditor _wikiEditor;

    /**
     * Default constructor.
     *
     * @param clientFactory
     *            Factory with client services.
     * @param wikiEditor
     *            WIKI.
     */
    public WikiEditorComponent(@Nonnull final ClientFactory clientFactory, @Nonnull final WikiEditor wikiEditor, @Nonnull final EntityType entityType) {
        _wikiEditor = wikiEditor;
        _clientFactory = clientFactory;
        // Must be computed before the presenter is built, because the presenter receives it.
        _mayEdit = _wikiEditor.getMay().contains(StaticAction.WIKI_SAVE);
        // Binds the template; UI fields such as _showHistoryLink can only be used after this line.
        initWidget(UI_BINDER.createAndBindUi(this));
        _popupHelper = clientFactory.popupHelper();
        // Opens the versions page without a preselected version.
        _showHistoryLink.setTargetHistoryToken(WikiVersionsHandler.token(_wikiEditor.getId()));

        _mediator = WikiEditorMediator.getInstance();
        _presenter = new WikiEditorPresenter(this,
                                             _clientFactory.editorClientFactory(),
                                             _wikiEditor,
                                             _mediator,
                                             _mayEdit,
                                             clientFactory.getHostPropertiesBean().getEditorToolbar(),
                                             new AutomaticBackupSaver(wikiEditor, _mediator),
                                             _clientFactory.eventManager(),
                                             _clientFactory.popupHelper(),
                                             _clientFactory.clientLogger(),
                                             _clientFactory.historyManager(),
                                             GlobalEventManager.getInstance(),
                                             WIKI_EDITOR_CONSTANTS);
        _presenter.showIn(_inlineEditorContainer);
        _presenter.addSaveHandler(new WikiEditorPresenter.SaveHandler() {

            @Override
            public void onSave(final WikiVersion newVersion) {
                setCurrentVersion(newVersion);
            }
        });
        // Shows the version the editor was loaded with; later saves update it through the handler
        // registered above.
        setCurrentVersion(_wikiEditor.getCurrentVersion());

        // Any pending backup locks the presenter, whoever wrote it; setBackup decides which banner
        // is shown.
        final boolean locked = setBackup(_wikiEditor.getBackup());
        _presenter.setLocked(locked);

        applyBrowserSearchEntityConfig(entityType);
    }

    /**
     * Fetches the editor again and rebuilds the presenter, repeating the constructor's wiring. The
     * container is cleared first so the previous presenter's view is removed before the new one is
     * shown.
     */
    private void reloadData() {
        _mediator.getWikiEditorById(_wikiEditor.getId(), new ErrorHandlingAsyncCallback<WikiEditor>() {

            @Override
            public void handleSuccess(final WikiEditor result) {
                _inlineEditorContainer.clear();
                _wikiEditor = result;
                _mayEdit = _wikiEditor.getMay().contains(StaticAction.WIKI_SAVE);
                _presenter = new WikiEditorPresenter(WikiEditorComponent.this,
                                                     _clientFactory.editorClientFactory(),
                                                     _wikiEditor,
                                                     _mediator,
                                                     _mayEdit,
                                                     _clientFactory.getHostPropertiesBean().getEditorToolbar(),
                                                     new AutomaticBackupSaver(_wikiEditor, _mediator),
                                                     _clientFactory.eventManager(),
                                                     _clientFactory.popupHelper(),
                                                     _clientFactory.clientLogger(),
                                                     _clientFactory.historyManager(),
                                                     GlobalEventManager.getInstance(),
                                                     WIKI_EDITOR_CONSTANTS);
                _presenter.showIn(_inlineEditorContainer);
                _presenter.addSaveHandler(new WikiEditorPresenter.SaveHandler() {

                    @Override
                    public void onSave(final WikiVersion newVersion) {
                        setCurrentVersion(newVersion);
                    }
                });
                setCurrentVersion(_wikiEditor.getCurrentVersion());

                final boolean locked = setBackup(_wikiEditor.getBackup());
                _presenter.setLocked(locked);

            }

        });
    }

    /**
     * Builds the "last saved by" line. The message carries the wrapped "author" key as a
     * placeholder, and i18nLinkedText receives its pieces split on WidgetUtil.SEP along with a map
     * from that key to the author widget.
     */
    private void fillAuthorInfoPanel(final WikiVersion currentVersion) {
        final String authorKey = "author";
        final Date now = new Date();
        final Date d = currentVersion.getCreateDate();
        final String msg;
        // Example: a version saved 3 days ago (259,200,000 ms) is under FOUR_WEEKS and gets a
        // relative time; one saved 30 days ago gets a formatted date and time.
        if ((now.getTime() - d.getTime()) < FOUR_WEEKS) {
            msg = WIKI_EDITOR_MSG.lastSavedByBefore(WidgetUtil.wrapKey(authorKey),
                                                    ClientRelativeDateUtil.INSTANCE.getRelativeTime(d, now));
        }
        else {
            msg = WIKI_EDITOR_MSG.lastSavedByAt(WidgetUtil.wrapKey(authorKey),
                                                _clientFactory.dateFormatter().formatDateTime(d));
        }

        final Map<String, Widget> m = new HashMap<String, Widget>();
        final PersonTeaserModel author = currentVersion.getAuthor();
        // A version without an author falls back to a plain "unknown author" label, so the key
        // always has a widget.
        if (author != null) {
            m.put(authorKey, PersonUtil.profileLink(author, _clientFactory, PersonUtil.PopupOption.WITH_POPUP));
        }
        else {
            m.put(authorKey, new InlineLabel(I18nMediator.WIKI_EDITOR.unknownAuthor()));
        }
        // Cleared first so that repeated saves replace the author line instead of stacking copies.
        _auhtorInfoPanel.clear();
        WidgetUtil.i18nLinkedText(msg.split(WidgetUtil.SEP), m, _auhtorInfoPanel);
    }

    /**
     * The browser search widget is created only when the entity type's client config enables it;
     * otherwise the container stays empty and hidden.
     */
    private void applyBrowserSearchEntityConfig(@Nonnull final EntityType entityType) {
        final boolean enabled = HostPropertiesMediator.getClientEntityConfig(entityType).isEnableBrowserSearch();
        _browserSearch.clear();
        if (enabled) {
            _browserSearch.add(new BrowserSearchWidget());
        }
        _browserSearch.setVisible(enabled);
    }

    /**
     * Returns true when the page must be locked. A lock requires both a backup and WIKI_SAVE
     * permission. The author check then chooses between the restore banner (own backup) and the
     * locked-by banner (another person's backup). For example, a reader without WIKI_SAVE never
     * sees a lock, even when a backup exists.
     */
    private boolean setBackup(final @Nullable WikiBackupTeaser backup) {
        if ((backup != null) && _wikiEditor.getMay().contains(StaticAction.WIKI_SAVE)) {
            // Compares the backup author's person id with the person id of the logged-in user.
            if (backup.getAuthor().getId().equals(LoginManagerImpl.getInstance().getPersonId())) {
                _pageLockedPanel.setVisible(false);
                _pageRestoreBackupPanel.setVisible(true);
                _restoreTimeLabel.setText(WIKI_EDITOR_MSG.backupRestoreMessage(_clientFactory.dateFormatter().formatDate(backup.getCreateDate()),
                                                                               _clientFactory.dateFormatter().formatTime(backup.getCreateDate())));
                return true;
            }
            else {
                _pageLockedPanel.setVisible(true);
                _pageRestoreBackupPanel.setVisible(false);
                _pageLockedByPanel.clear();
                // The message holds placeholder key 0, which is filled with the backup author's
                // profile link.
                WidgetUtil.i18nLinkedText(WIKI_EDITOR_MSG.wikiIsLocked(WidgetUtil.getWrappedKey(0)),
                                          _pageLockedByPanel,
                                          PersonUtil.profileLink(backup.getAuthor(), _clientFactory, PersonUtil.PopupOption.WITH_POPUP));
                return true;
            }
        }
        else {
            _pageLockedPanel.setVisible(false);
            _pageRestoreBackupPanel.setVisible(false);
            return false;
        }
    }

    /**
     * Rebuilds the info box action and the version panels for the given version. It runs at
     * construction, after each save and on reload, so each part is cleared before it is added
     * again.
     */
    private void setCurrentVersion(@Nonnull final WikiVersion currentVersion) {

        // Cleared first so that each save does not add another fullscreen link.
        _infoBoxWidget.clearActions();
        final IconAnchor fullscreenLink = new IconAnchor();
        fullscreenLink.addStyleName("wikiFullscreenLink");
        fullscreenLink.setIcon(IconType.FULLSCREEN);
        fullscreenLink.setTitle(I18nMediator.BASIC_CONSTANTS.fullscreen());
        fullscreenLink.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // Uses the version captured when the link was built, not one fetched at click
                // time.
                WikiFullscreenPresenter.show(_clientFactory, currentVersion);
            }
        });

        _infoBoxWidget.addAction(fullscreenLink);
        _viewPanel.setVisible(true);
        // Version info needs a saved version (number above 0) and WIKI_READ_VERSIONS. Version 0
        // hides the link, the author line and the info panel.
        final boolean showVersionInfo = (currentVersion.getVersion() > 0) && _wikiEditor.getMay().contains(StaticAction.WIKI_READ_VERSIONS);
        _versionInfoPanel.setVisible(showVersionInfo);
        _auhtorInfoPanel.setVisible(showVersionInfo);
        _currentVersionPanel.clear();
        if (showVersionInfo) {
            _currentVersionPanel.add(WikiVersionsHandler.linkToVersion(_wikiEditor.getId(), currentVersion));
            fillAuthorInfoPanel(currentVersion);
        }
        _wikiEditorInfoPanel.setVisible(showVersionInfo);
    }

    /**
     * The banners and the lock are cleared only after the server confirms the deletion, so a
     * failed delete leaves the page locked.
     */
    private void deleteWikiBackup() {
        WikiEditorMediator.getInstance().deleteWikiBackup(_wikiEditor.getId(), new ErrorHandlingAsyncCallback<Void>() {

            @Override
            public void handleSuccess(final Void result) {
                setBackup(null);
                _presenter.setLocked(false);
            }
        });

    }

    @UiHandler("_deleteBackup")
    void deleteBackupHandler(final @Nonnull ClickEvent ev) {
        deleteWikiBackup();
    }

    @UiHandler("_resoreBackup")
    void restoreBackup(final @Nonnull ClickEvent ev) {
        // Unlike deletion, the banners and the lock are cleared right away, without waiting for a
        // server reply.
        _presenter.restoreBackup();
        setBackup(null);
        _presenter.setLocked(false);
    }

    @UiHandler("_editIgnoreLock")
    void ignoreLock(final @Nonnull ClickEvent ev) {
        // Starts editing despite the backup; the banner and the lock are cleared locally, and this
        // handler makes no call to delete the stored backup.
        _presenter.onEdit(false);
        setBackup(null);
        _presenter.setLocked(false);
    }

    @Override
    public void onSaveError(final Throwable cause) {
        _popupHelper.showErrorPopup(cause);
    }

    @Override
    public void pageLocked() {
        // When the presenter reports a lock, the whole editor is reloaded so the banners reflect
        // the server's backup state.
        reloadData();
    }

    @Override
    public void flashLockedMessage() {
        // Picks the banner that applies: the locked-by panel if visible, otherwise the restore
        // panel.
        final Widget message = _pageLockedPanel.isVisible() ? _pageLockedPanel : _pageRestoreBackupPanel;
        final Element element = message.getElement();
        element.scrollIntoView();
        GlobalEventManager.getInstance().fireAdjustEntityScrollPosition(10);

        // The highlight is removed by the timer below after 1000 ms, producing a one-second flash.
        message.addStyleName("highlight-error");
        new Timer() {

            @Override
            public void run() {
                message.removeStyleName("highlight-error");
            }
        }.schedule(1000);
    }
}
