package de.braretix.onx.wikieditor.presentation.client.ui;

import com.ellebex.toro.client.event.GlobalEventBus;
import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.common.presentation.client.ui.editor.LockHandler;
import de.braretix.onx.common.presentation.client.ui.editor.LockOwner;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediatorInterface;
import de.braretix.onx.wikieditor.presentation.client.events.NewWikiEditorVersionEvent;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A Presenter for the wiki editor. This class provides control over the UI of the view.
 *
 */
@ParametersAreNonnullByDefault
final class WikiEditorPresenter implements InlineEditorView.Presenter {
    private static final int WIKI_EDIT_LINK_POS = 2;
    private static final int BACKUP_INTERVAL = 60000;

    final InlineEditorView _inlineEditor;
    final WikiEditor _wikiEditor;

    final WikiEditorMediatorInterface _mediator;

    private final List<SaveHandler> _saveHandlers = new ArrayList<>();
    private final WikiEditorPresenter.BackupTimer _automaticBackupSaver;
    private final WikiEditorComponentPresenter _parentPresenter;
    private final EventManager _eventManager;
    private final LockHandler _lockHandler;
    private final PopupHelper _popupHelper;
    private final ClientLogger _clientLogger;
    private final boolean _editable;
    private final GlobalEventManager _globalEventManager;

    /**
     * Constructor which gets all dependencies shared accross multiple presenters.
     *
     * @param parentPresenter {@link WikiEditorComponentPresenter} which knows about our context
     * @param clientFactory Factory for construction views
     * @param wikiEditor Wiki editor for this context
     * @param mediator mediator to access wiki editor backend
     * @param editable if true, current user has editing rights
     * @param toolbar wiki editor toolbar setup
     * @param backupSaver timer which saves backups automatically
     * @param eventManager event manager which is notified about new wiki versions
     * @param popupHelper helper for showing popups with core errors
     * @param clientLogger logger for core logging on client
     * @param historyManager manager to intervene in history system
     * @param globalEventManager event bus for TORO's global events
     * @param i18n translation strings
     */
    public WikiEditorPresenter(final WikiEditorComponentPresenter parentPresenter,
                               final EditorClientFactory clientFactory,
                               final WikiEditor wikiEditor,
                               final WikiEditorMediatorInterface mediator,
                               final boolean editable,
                               final String toolbar,
                               final WikiEditorPresenter.BackupTimer backupSaver,
                               final EventManager eventManager,
                               final PopupHelper popupHelper,
                               final ClientLogger clientLogger,
                               final HistoryManager historyManager,
                               final GlobalEventManager globalEventManager,
                               final WikiEditorConstants i18n) {
        _editable = editable;
        _parentPresenter = parentPresenter;
        // The view is built with this presenter before the remaining fields are assigned, so it
        // must not call back into the presenter while being created.
        _inlineEditor = clientFactory.getInlineEditorView(this, wikiEditor.getId(), editable, true);
        _inlineEditor.setContent(wikiEditor.getCurrentVersion().getText());
        _inlineEditor.setToolbar(toolbar);
        _inlineEditor.setFilebrowserUploadUrl(UrlUtil.generateCKEditorUploadUrl(wikiEditor.getParentId()));
        _wikiEditor = wikiEditor;
        _mediator = mediator;

        _automaticBackupSaver = backupSaver;
        _lockHandler = new LockHandler(clientFactory.lockManager(), LockOwner.WIKI_COMPONENT);

        // The timer needs the editor view before it first runs, because each backup reads the
        // view's content.
        _automaticBackupSaver.setInlineEditor(_inlineEditor);

        _eventManager = eventManager;
        _popupHelper = popupHelper;
        _clientLogger = clientLogger;
        _globalEventManager = globalEventManager;

        // Only users with edit rights get the edit link, the leave-page confirmation and the
        // editor preload; read-only users never reach onEdit through the link.
        if (_editable) {
            _globalEventManager.fireRenderWikiEditLink(
                    StaticComponentType.WIKI_EDITOR.getName(),
                    new GlobalEventBus.Callback() {
                        @Override
                        public void call() {
                            // The edit link always respects the lock, so a page locked by someone
                            // else shows the locked message instead of opening the editor.
                            onEdit(true);
                        }
                    },
                    i18n.editWiki(),
                    WIKI_EDIT_LINK_POS);
            historyManager.confirmNextHistoryChange(new HistoryManager.ConfirmHistoryChangeCallback() {
                @Override
                public boolean confirmNeeded() {
                    // Leaving the page asks for confirmation only while the editor holds unsaved
                    // changes.
                    return _inlineEditor.checkDirty();
                }
            });

            clientFactory.getEditorPreloader().preloadCKEditor();
        }
    }

    /**
     * Method to set the editing controls of the {@link #_inlineEditor} to disabled if the editor is locked.
     *
     * @param locked is true if the editor is locked.
     */
    public void setLocked(final boolean locked) {
        // Unlocking never makes the editor editable for a user who had no edit rights to begin
        // with.
        _inlineEditor.setEditable(!locked && _editable);
        _globalEventManager.fireLockWikiEditLink(StaticComponentType.WIKI_EDITOR.getName(), locked);
    }

    /**
     * Add a listener to be called when the wiki editor content has been saved
     *
     * @param handler listener to be called when saved
     */
    public void addSaveHandler(final SaveHandler handler) {
        _saveHandlers.add(handler);
    }

    /**
     * Method that is called when clicking the save button.
     *
     * @param sendNotificationToSubscribers flag that indicates if subscribers should get get a notification.
     */
    @Override
    public void onSave(final boolean sendNotificationToSubscribers) {
        // The backup timer stops before saving so that no backup is written while the save is
        // running or after it has finished.
        _automaticBackupSaver.cancel();
        _inlineEditor.setWaitIndicatorVisibility(true);

        _mediator.saveWikiVersion(_wikiEditor.getId(), _inlineEditor.getContent(), sendNotificationToSubscribers,
                new ErrorHandlingAsyncCallback<SaveCKResult>(_popupHelper, _clientLogger) {
                    @Override
                    public void handleSuccess(final SaveCKResult result) {
                        // The save result is not used; the current version is fetched again so the
                        // editor shows the version the server actually stored.
                        _mediator.getCurrentWikiVersion(_wikiEditor.getId(), new ErrorHandlingAsyncCallback<WikiVersion>(_popupHelper, _clientLogger) {
                            @Override
                            public void handleSuccess(final WikiVersion currentWikiVersion) {
                                // Store the new version before stopEditing, which restores the
                                // editor text from it; save handlers and the event then see the
                                // same version.
                                _wikiEditor.setCurrentVersion(currentWikiVersion);
                                stopEditing(currentWikiVersion);
                                _inlineEditor.setWaitIndicatorVisibility(false);
                                for (SaveHandler handler : _saveHandlers) {
                                    handler.onSave(currentWikiVersion);
                                }

                                _eventManager.handleEvent(new NewWikiEditorVersionEvent(_wikiEditor.getParentId()));
                             }
                        });
                    }

                    @Override
                    public void handleFailure(final Throwable caught) {
                        // On failure the editor stays in edit mode with its content intact, so the
                        // user can retry the save.
                        _inlineEditor.setWaitIndicatorVisibility(false);
                        super.handleFailure(caught);
                    }
                });
    }

    /**
     * Activates the editing mode, e.g. when the wiki edit link is clicked.
     *
     * @param respectLock a checker for the lock statement.
     */
    @Override
    public void onEdit(final boolean respectLock) {
        startEditing(respectLock, null);
    }

    /**
     * Called when user clicks in the wiki content. Uses {@link #startEditing(boolean, Runnable)} with the given parameter and a callback
     * to focus the editor.
     *
     * @param respectLock if inline editing should respect
     */
    @Override
    public void onContentClick(final boolean respectLock) {
        // Focusing waits until inline editing has started, because the editor is not ready for
        // focus before that.
        startEditing(respectLock, _inlineEditor::focus);
    }

    /**
     * Try to lock the wiki and start inline editing
     *
     * @param respectLock if inline editing should respect
     * @param callback to be called after editing is started
     */
    private void startEditing(final boolean respectLock, final Runnable callback) {
        // The local lock blocks a second concurrent edit start in this client; when it is already
        // held, the call does nothing.
        if (!_lockHandler.tryLock()) {
            return;
        }
        // The edit link stays deactivated until the server answers, so repeated clicks cannot
        // start another pre-edit check.
        _globalEventManager.fireDeactivateWikiEditLink();
        _inlineEditor.setWaitIndicatorVisibility(true);

        _mediator.preEditCheck(_wikiEditor.getId(), _wikiEditor.getCurrentVersion().getId(),
                new ErrorHandlingAsyncCallback<WikiPreEditResult>(_popupHelper, _clientLogger) {
                    @Override
                    public void handleFailure(final Throwable caught) {
                        _lockHandler.freeLock();
                        _globalEventManager.fireActivateWikiEditLink();
                        _inlineEditor.setWaitIndicatorVisibility(false);
                        super.handleFailure(caught);
                    }

                    @Override
                    public void handleSuccess(final WikiPreEditResult result) {
                        _inlineEditor.setWaitIndicatorVisibility(false);
                        // When the page is locked, the local lock taken above is freed again.
                        if (result.isLocked() && respectLock) {
                            _lockHandler.freeLock();
                            _globalEventManager.fireActivateWikiEditLink();
                            _parentPresenter.flashLockedMessage();
                            _parentPresenter.pageLocked();
                        } else {
                            WikiVersion updatedVersion = result.getUpdatedVersion();
                            // A newer version from the server replaces the shown text so editing
                            // starts from the latest content instead of a stale copy.
                            if (updatedVersion != null) {
                                _wikiEditor.setCurrentVersion(updatedVersion);
                                _inlineEditor.setContent(updatedVersion.getText());
                            }
                            _inlineEditor.showButtons(true);
                            _inlineEditor.startInlineEditing(callback);

                            // Run one backup at once, then repeat every 60000 ms, which is once a
                            // minute.
                            _automaticBackupSaver.run();
                            _automaticBackupSaver.scheduleRepeating(BACKUP_INTERVAL);
                        }
                    }
                });
    }

    /**
     * stop inline editing and restore the editing state prior to editing.
     *
     * @param wikiVersion restoring this wiki version.
     */
    private void stopEditing(final WikiVersion wikiVersion) {
        // Frees the local lock first so a later edit can take it again, then resets the buttons
        // and the dirty flag so no unsaved state is left behind.
        _lockHandler.freeLock();
        _inlineEditor.setSaveButtonEnabled(false);
        _inlineEditor.setDirty(false);
        _inlineEditor.showButtons(false);
        String restoreText = wikiVersion.getText();
        _inlineEditor.stopInlineEditing(restoreText);
        _globalEventManager.fireActivateWikiEditLink();
    }

    /**
     * call to disable editing mode.
     */
    @Override
    public void onCancel() {
        // Cancelling discards the edits and the stored backup, so the backup cannot be offered for
        // restore later.
        _automaticBackupSaver.cancel();
        stopEditing(_wikiEditor.getCurrentVersion());
        _mediator.deleteWikiBackup(_wikiEditor.getId(), new ErrorHandlingAsyncCallback<Void>(_popupHelper, _clientLogger) {
            @Override
            public void handleSuccess(final Void result) {

            }
        });
    }

    /**
     * Method that is called when the content of the editor changes. Sets the button for the editor to state to enabled or disabled.
     *
     * @param dirty is true if the editor contents have been changed.
     */
    @Override
    public void onChange(final boolean dirty) {
        _inlineEditor.setSaveButtonEnabled(dirty);
        _inlineEditor.setDirty(dirty);
    }

    public void showIn(final AcceptsOneWidget container) {
        container.setWidget(_inlineEditor);
    }

    /**
     * Load the wiki backup into Editor and start editing using {@link #startEditing(boolean, Runnable)} with parameter false.
     *
     */
    public void restoreBackup() {
        // Taking the lock here makes this editor the only one loading a backup at a time.
        if (!_lockHandler.tryLock()) {
            return;
        }
        _inlineEditor.setWaitIndicatorVisibility(true);
        _mediator.getWikiBackup(_wikiEditor.getId(), new ErrorHandlingAsyncCallback<DBWikiBackup>(_popupHelper, _clientLogger) {
            @Override
            public void handleFailure(final Throwable caught) {
                // A failed backup load marks the page locked before the normal error handling
                // runs.
                _lockHandler.freeLock();
                _inlineEditor.setWaitIndicatorVisibility(false);
                _parentPresenter.pageLocked();
                super.handleFailure(caught);
            }

            @Override
            public void handleSuccess(final DBWikiBackup result) {
                // The backup text is set before editing starts; startEditing skips replacing it
                // unless the server returns a newer version.
                _inlineEditor.setContent(result.getText());
                _inlineEditor.setWaitIndicatorVisibility(false);
                // Passing false ignores another user's lock, so a restored backup always opens for
                // editing.
                startEditing(false, null);
                // Marks the restored content as changed so it can be saved and leaving the page
                // asks for confirmation.
                onChange(true);
            }
        });
    }

    /**
     * Clean up presenter.
     */
    @Override
    public void onUnload() {
        // Stops backups and frees the lock so neither outlives the presenter.
        _automaticBackupSaver.cancel();
        _lockHandler.freeLock();

        _globalEventManager.fireRemoveWikiEditLink(StaticComponentType.WIKI_EDITOR.getName());
    }

    /**
     * Callback handler, which is called when the wiki editor content has been saved.
     */
    @ParametersAreNonnullByDefault
    public interface SaveHandler {
        void onSave(final WikiVersion wikiVersion);
    }

    /**
     * Interface for timer which is used to save back ups
     */
    @ParametersAreNonnullByDefault
    public interface BackupTimer {
        void run();

        void setInlineEditor(InlineEditorView inlineEditorView);

        void scheduleRepeating(int interval);

        void cancel();
    }

    @Override
    public boolean clearOnUnload() {
        return true;
    }

    @Override
    public boolean resetOnLoad() {
        return true;
    }
}
