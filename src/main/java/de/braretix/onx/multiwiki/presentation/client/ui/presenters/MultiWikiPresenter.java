/*
 * Drives a wiki made of ordered sections. It builds the view, a view-as-role selector, a table of
 * contents and one section presenter per section, and the list of section presenters sets the
 * order used for display, for the TOC and for saving. Editing needs the lock from LockHandler,
 * which onEdit takes before sections enter edit mode; moving and deleting also call onEdit. onSave
 * sends every section's edit model to the controller and, on success, replaces _wiki and re-syncs
 * the presenters from it, while onCancel and reloadView re-sync from the current or a freshly
 * loaded _wiki. The edit link, button bar and role selector are switched together as editing
 * starts and ends.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.presenters;

import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.FullscreenView;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.presentation.client.ui.editor.ButtonBarView;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.LockHandler;
import de.braretix.onx.common.presentation.client.ui.editor.LockOwner;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.util.Runnables2;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiComponentFactory;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiRoleSelectedEvent;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiVersionChangedEvent;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiView;
import de.braretix.onx.multiwiki.presentation.shared.MultiWikiControllerAsync;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionChangedEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionUnchangedEditModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiPresenter implements MultiWikiView.Presenter,
                                           MultiWikiEditorPresenter.EditHandler,
                                           ButtonBarView.Presenter,
                                           MultiWikiTOCPresenter.ScrollHandler,
                                           MultiWikiViewAsRolePresenter.ViewAsRoleChangeHandler,
                                           FullscreenView.OnFullscreenClosedCallback {
    /**
     * Position passed with the edit link each time it is rendered, both in the constructor and
     * after a reload.
     */
    private static final int MULTI_WIKI_EDIT_LINK_POS = 1;

    /**
     * Turns a section's edit model back into a client model for the TOC. A changed section gets a
     * new model built from its edited headline, text and read roles, stamped with the current wiki
     * version. An unchanged section is looked up in _wiki by id.
     */
    private final MultiWikiSectionEditModel.MultiWikiSectionEditModelVisitor<MultiWikiSectionClientModel> _editModelConverter = new MultiWikiSectionEditModel.MultiWikiSectionEditModelVisitor<MultiWikiSectionClientModel>() {
        @Override
        public MultiWikiSectionClientModel visit(final MultiWikiSectionChangedEditModel editModel) {
            return new MultiWikiSectionClientModel(editModel.getId(),
                                                   editModel.getHeadline(),
                                                   editModel.getText(),
                                                   editModel.getSelectedRolesAllowedToRead(),
                                                   _wiki.getVersionId());
        }

        @Override
        public MultiWikiSectionClientModel visit(final MultiWikiSectionUnchangedEditModel editModel) {
            // Iterables.find throws NoSuchElementException when no section of the current _wiki
            // has this id, so an unchanged edit model must belong to a section held in _wiki.
            return Iterables.find(_wiki.getSections(), Identifiables.idEquals(editModel.getId()));
        }
    };
    private final MultiWikiComponentFactory _componentFactory;
    private final EntityConstants _entityConstants;
    private final EventManager _eventManager;
    private final MultiWikiControllerAsync _controller;
    /**
     * Replaced by the server's model after a successful save or reload; permissions, sections,
     * version id and limits are always read from the current model.
     */
    private MultiWikiClientModel _wiki;



    private final String _toolbar;
    private final LockHandler _lockHandler;
    private final MultiWikiView _view;
    private final MultiWikiViewAsRolePresenter _viewAsRolePresenter;
    private final MultiWikiTOCPresenter _tocPresenter;
    /**
     * Order here is the display order, the TOC order and the order of edit models sent on save;
     * when re-syncing, index i is matched to section i of _wiki.
     */
    private final List<MultiWikiSectionPresenter> _sectionPresenters = new ArrayList<>();
    private final ButtonBarView _buttonBarView;
    /**
     * Role passed to loadCurrentWiki on reload; it starts as the role the wiki was loaded as.
     */
    private String _viewAsRole = null;
    private final EntityId _parentId;
    private final GlobalEventManager _globalEventManager;
    private final MultiWikiMessages _multiWikiMessages;
    /**
     * True only while swapSections rebuilds the sections container. clearOnUnload and resetOnLoad
     * answer false during that time, so detaching and reattaching section widgets is not handled
     * as a real unload or load.
     */
    private boolean _moveSectionInProgress = false;

    public MultiWikiPresenter(final MultiWikiComponentFactory componentFactory,
                              final EntityConstants entityConstants,
                              final MultiWikiControllerAsync controller,
                              final EditorClientFactory editorFactory,
                              final MultiWikiClientModel wiki,
                              final EntityId parentId,
                              final String toolbar,
                              final boolean browserSearchEnabled,
                              final HistoryManager historyManager,
                              final GlobalEventManager globalEventManager,
                              final MultiWikiMessages i18n) {
        _componentFactory = componentFactory;
        _entityConstants = entityConstants;
        _eventManager = _componentFactory.eventManager();
        _controller = controller;
        _wiki = wiki;
        _toolbar = toolbar;
        _globalEventManager = globalEventManager;

        _lockHandler = new LockHandler(editorFactory.lockManager(), LockOwner.MULTI_WIKI_COMPONENT);
        _view = _componentFactory.multiWikiView(this, browserSearchEnabled);

        _viewAsRole = _wiki.getViewedAsRole();
        _viewAsRolePresenter = _componentFactory.viewAsRolePresenter(this);
        // The selector receives the set of role names and preselects the role the wiki was loaded
        // as.
        _viewAsRolePresenter.init(FluentIterable.from(_wiki.getRolesForViewAs()).transform(AuthorityModel.TO_NAME)
                                                .toSet(),
                                  _wiki.getViewedAsRole());
        _viewAsRolePresenter.showIn(_view.getViewAsContainer());
        _tocPresenter = _componentFactory.tocPresenter(this, _wiki.getTocType());
        _tocPresenter.setSections(_wiki.getSections());
        _tocPresenter.showIn(_view.getTOCContainer());

        _buttonBarView = editorFactory.getButtonBarView(this);
        // Nothing has changed yet, so saving starts disabled.
        _buttonBarView.setSaveButtonEnabled(false);
        _buttonBarView.setNotificationCheckBoxVisible(false);
        this._parentId = parentId;
        this._multiWikiMessages = i18n;
        // Must run after _view exists, since it adds section widgets to the view's sections
        // container.
        initSectionPresenters();
        // The edit link is offered only with the save permission. Clicking it calls onEdit without
        // a callback, which takes the lock and calls editContent on every section.
        if (mayEditWiki()) {
            _globalEventManager.fireRenderWikiEditLink(StaticComponentType.MULTI_WIKI.getName(),
                                                       () -> onEdit(null),
                                                       _multiWikiMessages.edit(),
                                                       MULTI_WIKI_EDIT_LINK_POS);
        }
        // register confirmation for external navigation
        historyManager.confirmNextHistoryChange(() -> isDirty());
    }


    /**
     * Creates a section presenter with this presenter as its handler, plus the edit permission and
     * read-role choices of the current _wiki. Its move and delete handlers change
     * _sectionPresenters directly.
     */
    @Nonnull
    private MultiWikiSectionPresenter createSectionPresenter(final MultiWikiSectionClientModel section,
                                                             final boolean folded) {
        final MultiWikiSectionPresenter presenter = _componentFactory.sectionPresenter(section,
                                                                                       _wiki.getId(),
                                                                                       _toolbar,
                                                                                       this,
                                                                                       mayEditWiki(),
                                                                                       folded,
                                                                                       _wiki.getRolesForSectionRead());
        presenter.setSectionEditHandler(new MultiWikiSectionPresenter.MultiWikiSectionEditHandler() {
            @Override
            public void onMoveUp() {
                // The index is looked up at click time because earlier moves, deletions or
                // additions shift positions. Moving the first section up asks for index -1, which
                // swapSections ignores while still re-rendering.
                final int oldSectionIndex = _sectionPresenters.indexOf(presenter);
                swapSections(oldSectionIndex, oldSectionIndex - 1);
                // Structural changes enable saving and then call onEdit to take the lock and open
                // all sections for editing; if the lock is already held, onEdit just returns true.
                setDirty(true);
                onEdit(null);
            }

            @Override
            public void onMoveDown() {
                int oldSectionIndex = _sectionPresenters.indexOf(presenter);
                swapSections(oldSectionIndex, oldSectionIndex + 1);
                setDirty(true);
                onEdit(null);
            }

            @Override
            public void onDelete() {
                // The widget and list entry are removed before updateView so that the remaining
                // sections get fresh move and delete flags. For example, deleting down to one
                // section hides that section's move and delete actions.
                presenter.removeFromParent();
                _sectionPresenters.remove(presenter);
                updateView();
                refreshTOC();
                setDirty(true);
                onEdit(null);
            }
        });
        return presenter;
    }

    /**
     * Recomputes per-position actions after any change of count or order. With three sections,
     * index 0 can only move down, index 1 can move both ways and index 2 only up, and all three
     * may be deleted; with a single section neither move nor delete is shown. Visibility also
     * needs the save permission, while the enabled flags depend on position alone.
     */
    private void initSectionActions() {
        boolean deleteEnabled = _sectionPresenters.size() > 1;
        final boolean mayEditWiki = mayEditWiki();
        for (int i = 0; i < _sectionPresenters.size(); i++) {
            final boolean moveUpEnabled = i > 0;
            final boolean moveDownEnabled = i < _sectionPresenters.size() - 1;
            final MultiWikiSectionPresenter presenter = _sectionPresenters.get(i);

            presenter.setEditable(mayEditWiki);
            presenter.setMoveActionsVisible(mayEditWiki && (moveUpEnabled || moveDownEnabled));
            presenter.setMoveDownEnabled(moveDownEnabled);
            presenter.setMoveUpEnabled(moveUpEnabled);
            presenter.setDeleteActionVisible(mayEditWiki && deleteEnabled);
            presenter.setDeleteEnabled(deleteEnabled);
        }
    }

    private void updateView() {
        // Adding is offered only with the save permission and while the count is below the wiki's
        // maximum; with a maximum of 5, the button hides once the fifth section exists.
        _view.setAddSectionVisible(mayEditWiki() && _sectionPresenters.size() < _wiki.getMaxSections());
        initSectionActions();
    }

    private boolean mayEditWiki() {
        return _wiki.getPermissions().contains(StaticAction.MULTI_WIKI_SAVE);
    }

    /**
     * Out-of-range indices leave the list unchanged, but the container is still rebuilt and the
     * TOC and actions are refreshed.
     */
    private void swapSections(final int oldSectionIndex, final int newSectionIndex) {
        if (oldSectionIndex >= 0 &&
            oldSectionIndex < _sectionPresenters.size() &&
            newSectionIndex >= 0 &&
            newSectionIndex < _sectionPresenters.size()) {
            Collections.swap(_sectionPresenters, oldSectionIndex, newSectionIndex);
        }
        try {
            // The finally block clears the flag even if re-adding a widget throws, so later unload
            // and load handling is not left suppressed.
            _moveSectionInProgress = true;
            // clear all sections, then re-add them in the new order
            _view.getSectionsContainer().clear();
            for (MultiWikiSectionPresenter presenter : _sectionPresenters) {
                presenter.showIn(_view.getSectionsContainer());
            }
        } finally {
            _moveSectionInProgress = false;
        }
        refreshTOC();
        initSectionActions();
    }

    /**
     * Builds the TOC from each presenter's current edit model, so unsaved headline edits, moves,
     * deletions and additions appear before saving; null results of the conversion are dropped.
     */
    private void refreshTOC() {
        final ImmutableList<MultiWikiSectionClientModel> newSectionModels = FluentIterable.from(_sectionPresenters)
                                                                                          .transform(new NullPermeableFunction<MultiWikiSectionPresenter, MultiWikiSectionClientModel>() {
                                                                                              @Override
                                                                                              public MultiWikiSectionClientModel applySafe(final MultiWikiSectionPresenter input) {
                                                                                                  return input.getEditModel().accept(_editModelConverter);
                                                                                              }
                                                                                          })
                                                                                          .filter(Predicates.notNull())
                                                                                          .toList();
        _tocPresenter.setSections(newSectionModels);
    }

    public void showIn(final PlaceHolder placeHolder) {
        placeHolder.replace(_view.asWidget());
        // Only this variant announces a role selection, with a null role; the AcceptsOneWidget
        // variant just places the widget.
        _eventManager.handleEvent(new MultiWikiRoleSelectedEvent(null));
    }

    public void showIn(final AcceptsOneWidget parentWidget) {
        parentWidget.setWidget(_view.asWidget());
    }

    @Override
    public void onSave(final boolean sendNotificationToSubscribers) {
        _view.setProgressIndicatorVisibility(true);
        // The selector is re-enabled only once the save has succeeded.
        final ImmutableList<MultiWikiSectionEditModel> editModels = FluentIterable.from(_sectionPresenters)
                                                                                  .transform(MultiWikiSectionPresenter.TO_EDIT_MODEL)
                                                                                  .toList();
        // Sends the version id of the model being edited together with one edit model per section
        // in display order. On failure only the indicator and an error popup change, so the lock,
        // button bar and edits stay in place for another attempt.
        _controller.saveMultiWiki(_wiki.getId(), _wiki.getVersionId(), editModels, new AsyncCallback<MultiWikiClientModel>() {
            @Override
            public void onFailure(final Throwable caught) {
                _view.setProgressIndicatorVisibility(false);
                _componentFactory.popupHelper().showErrorPopup(caught);
            }

            @Override
            public void onSuccess(final MultiWikiClientModel result) {
                // The returned model replaces _wiki before the presenters are re-synced, so
                // initSectionPresenters and the TOC show the saved sections and the new version.
                _wiki = result;
                _globalEventManager.fireActivateWikiEditLink();
                _buttonBarView.removeFromParent();
                _buttonBarView.setSaveButtonEnabled(false);
                _lockHandler.freeLock();
                _viewAsRolePresenter.setEnabled(true);
                initSectionPresenters();
                _view.setProgressIndicatorVisibility(false);
                _tocPresenter.setSections(_wiki.getSections());
                // Listeners learn of the new version through the wiki id and the parent id given
                // at construction.
                _eventManager.handleEvent(new MultiWikiVersionChangedEvent(result.getId(), _parentId));
            }
        });
    }

    @Override
    public boolean onEdit(final @CheckForNull Runnable callback) {
        if (_lockHandler.isLockedByMe()) {
            if (callback != null) {
                callback.run();
            }
            return true;
        }
        if (!_lockHandler.tryLock()) {
            return false;
        }

        Runnables2.afterAll(callback,
                 rs -> {
                     // Sections are opened in reverse list order, each receiving the runnable
                     // returned by rs.get().
                     for (final MultiWikiSectionPresenter p : Lists.reverse(_sectionPresenters)) {
                         p.editContent(rs.get());
                     }
                 });
        _globalEventManager.fireDeactivateWikiEditLink();
        _viewAsRolePresenter.setEnabled(false);
        _view.getButtonBarContainer().setWidget(_buttonBarView);
        return true;
    }

    @Override
    public boolean clearOnUnload() {
        return !_moveSectionInProgress;
    }

    @Override
    public boolean resetOnLoad() {
        return !_moveSectionInProgress;
    }

    /**
     * Only toggles the save button; it does not change what isDirty reports.
     */
    private void setDirty(boolean dirty) {
        _buttonBarView.setSaveButtonEnabled(dirty);
    }

    @Override
    public void onCancel() {
        _globalEventManager.fireActivateWikiEditLink();
        _buttonBarView.removeFromParent();
        _buttonBarView.setSaveButtonEnabled(false);
        _lockHandler.freeLock();
        _viewAsRolePresenter.setEnabled(true);
        initSectionPresenters();
        refreshTOC();
    }

    /**
     * Re-syncs presenters with _wiki by position, not by id. An existing presenter at index i
     * cancels editing and takes section i, missing presenters are created (folded unless first)
     * and appended, and surplus ones are removed. For example, 3 sections and 4 presenters reuses
     * the first 3 and removes the 4th, while 3 sections and 2 presenters reuses both and creates a
     * folded third.
     */
    private void initSectionPresenters() {
        final ImmutableList<MultiWikiSectionClientModel> sections = _wiki.getSections();
        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            MultiWikiSectionClientModel section = sections.get(sectionIndex);
            // Iterables.get with a default returns null past the end of the list instead of
            // throwing.
            MultiWikiSectionPresenter presenter = Iterables.get(_sectionPresenters, sectionIndex, null);
            if (presenter != null) {
                presenter.cancelEditing();
                presenter.setSection(section);
            } else {
                presenter = createSectionPresenter(section, sectionIndex > 0);
                _sectionPresenters.add(presenter);
                presenter.showIn(_view.getSectionsContainer());
            }
        }
        if (_sectionPresenters.size() > sections.size()) {
            // A view over the surplus tail; each entry cancels editing and is detached before the
            // list is shrunk.
            final List<MultiWikiSectionPresenter> toRemove = _sectionPresenters.subList(_wiki.getSections()
                                                                                             .size(),
                                                                                        _sectionPresenters.size());
            for (MultiWikiSectionPresenter multiWikiSectionPresenter : toRemove) {
                multiWikiSectionPresenter.cancelEditing();
                multiWikiSectionPresenter.removeFromParent();
            }
            _sectionPresenters.removeAll(toRemove);
        }
        // Runs on every re-sync because the count or the permissions may have changed.
        updateView();
    }

    /**
     * The new section is appended unfolded and enables saving, then goes straight into editing
     * with focus in its content editor. updateView may then hide the add button if the maximum has
     * been reached.
     */
    @Override
    public void onAddSection() {
        // New sections have a null id until saved. That is why findPresenter by id cannot tell
        // them apart.
        final MultiWikiSectionPresenter presenter = createSectionPresenter(new MultiWikiSectionClientModel(null,
                                                                                                          _entityConstants.defaultMultiWikiSectionHeadline(),
                                                                                                          _entityConstants.defaultMultiWikiSectionText(),
                                                                                                          _wiki.getDefaultRolesForSectionRead(),
                                                                                                          _wiki.getVersionId()),
                                                                           false);
        _sectionPresenters.add(presenter);
        _buttonBarView.setSaveButtonEnabled(true);
        presenter.showIn(_view.getSectionsContainer());
        presenter.startEditing();
        presenter.editContent(presenter::focus);
        updateView();
        refreshTOC();
    }

    /**
     * Iterators.find throws if no section has this id. A null id matches the first unsaved
     * section.
     */
    @Nonnull
    private MultiWikiSectionPresenter findPresenter(final MultiWikiSectionId sectionId) {
        final MultiWikiSectionPresenter presenter = Iterators.find(_sectionPresenters.iterator(), new Predicate<MultiWikiSectionPresenter>() {
            @Override
            public boolean apply(final MultiWikiSectionPresenter input) {
                return Objects.equal(input.getSection().getId(), sectionId);
            }
        });
        return presenter;
    }



    /**
     * Out-of-range indices give null instead of an exception, for example index 5 with three
     * sections.
     */
    @CheckForNull
    private MultiWikiSectionPresenter findPresenter(final int sectionIndex) {
        if (sectionIndex >= 0 && sectionIndex < _sectionPresenters.size()) {
            return _sectionPresenters.get(sectionIndex);
        }
        return null;
    }

    /**
     * A scroll request for a position that no longer exists is ignored.
     */
    @Override
    public void scrollTo(final int sectionIndex) {
        final MultiWikiSectionPresenter presenter = findPresenter(sectionIndex);
        if (presenter == null) {
            return;
        }
        presenter.scrollTo();
    }

    /**
     * Unlike the index variant, an unknown id makes findPresenter throw; the index is passed on to
     * the section presenter.
     */
    @Override
    public void scrollTo(final MultiWikiSectionId sectionId, int index) {
        findPresenter(sectionId).scrollTo(index);
    }

    @Override
    public void viewAsRole(final String role) {
        // The role is stored before reloading so the request uses it.
        _viewAsRole = role;
        reloadView();
    }

    /**
     * Fetches the current wiki for _viewAsRole and replaces _wiki, then re-syncs sections and the
     * TOC. The edit link is removed and rendered again only if the new model still grants the save
     * permission, since permissions come from the loaded model.
     */
    protected void reloadView() {
        _view.setProgressIndicatorVisibility(true);
        _controller.loadCurrentWiki(_wiki.getId(), _viewAsRole, new AsyncCallback<MultiWikiClientModel>() {

            @Override
            public void onFailure(Throwable caught) {
                _componentFactory.popupHelper().showErrorPopup(caught);
                _view.setProgressIndicatorVisibility(false);
            }

            @Override
            public void onSuccess(MultiWikiClientModel result) {
                // The event carries the role the server reports, read from the result before _wiki
                // is replaced.
                _eventManager.handleEvent(new MultiWikiRoleSelectedEvent(result.getViewedAsRole()));

                _wiki = result;
                _view.setProgressIndicatorVisibility(false);
                // reinit sections
                initSectionPresenters();
                refreshTOC();
                _globalEventManager.fireRemoveWikiEditLink(StaticComponentType.MULTI_WIKI.getName());
                if (mayEditWiki()) {
                    _globalEventManager.fireRenderWikiEditLink(StaticComponentType.MULTI_WIKI.getName(),
                                                               () -> onEdit(null),
                                                               _multiWikiMessages.edit(),
                                                               MULTI_WIKI_EDIT_LINK_POS);
                }
            }
        });
    }

    @Override
    public void onChange() {
        // Recomputes dirtiness across all sections after a section reports a change, so reverting
        // an edit disables saving again.
        setDirty(isDirty());
    }

    @Override
    public void onShowFullscreen() {
        // Fullscreen is refused while any section has unsaved changes, and a notification asks the
        // user to save or discard first.
        if (isDirty()) {
            _componentFactory.overlayNotificationListPresenter().addNotification(_componentFactory.multiWikiMessages().saveOrDiscardChanges());
            return;
        }
        final MultiWikiFullscreenPresenter fullscreenPresenter = _componentFactory.multiWikiFullscreenPresenter(this,
                                                                                                                _wiki,
                                                                                                                _parentId,
                                                                                                                _entityConstants,
                                                                                                                _toolbar);
        fullscreenPresenter.show();

    }

    @Override
    public void handleFullscreenClosed() {
        // After fullscreen closes, the wiki is reloaded for the current role and _wiki is replaced
        // by the server's model.
        reloadView();
    }

    /**
     * True if any section presenter reports changes; drives the save button on change and the
     * confirmation for navigating away.
     */
    public boolean isDirty() {
        for (MultiWikiSectionPresenter sectionPresenter : _sectionPresenters) {
            if (sectionPresenter.isDirty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUnload() {
        // Releases the lock and removes the edit link when the presenter is unloaded.
        _lockHandler.freeLock();
        _globalEventManager.fireRemoveWikiEditLink(StaticComponentType.MULTI_WIKI.getName());
    }
}
