/*
 * Presenter for editing an entity's description inline as rich text. The constructor fills the
 * view. Only when the user may modify the entity, it also registers an edit link through the
 * global event manager and asks the history manager to confirm navigation while the view is dirty.
 * Editing starts only if the component's lock is acquired. Saving sends the description to the
 * controller and, on success, ends editing with either the sent text or, when the server sanitised
 * it, a freshly fetched text. Failures go to the parent presenter. stopEditing releases the lock,
 * clears the dirty flag and reactivates the edit link together, and onUnload releases the lock and
 * removes the link.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.event.GlobalEventBus;
import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.common.presentation.client.ui.editor.LockHandler;
import de.braretix.onx.common.presentation.client.ui.editor.LockOwner;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.presentation.shared.EntityControllerAsync;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InfoWidgetComponentEditorPresenter implements InlineEditorView.Presenter {

  /**
   * Position passed along when the edit link is rendered.
   */
  private static final int INFO_WIDGET_EDIT_LINK_POS = 0;
  private final InlineEditorView _view;

  private final EntityDetails _entity;
  private final InfoWidgetComponentPresenter _parentPresenter;
  private final EntityControllerAsync _controller;
  private final GlobalEventManager _globalEventManager;
  private final LockHandler _lockHandler;
  private final boolean _editable;

  public InfoWidgetComponentEditorPresenter(
      final EditorClientFactory editorClientFactory,
      final EntityDetails entity,
      final String toolbar,
      final InfoWidgetComponentPresenter parentPresenter,
      final EntityControllerAsync controller,
      final HistoryManager historyManager,
      final GlobalEventManager globalEventManager, final EntityConstants i18n) {
    _entity = entity;
    _parentPresenter = parentPresenter;
    _controller = controller;
    _globalEventManager = globalEventManager;
    // The lock owner identifies this component to the shared lock manager, so only one holder
    // edits at a time.
    _lockHandler = new LockHandler(editorClientFactory.lockManager(), LockOwner.INFO_COMPONENT);

    // The entity's allowed actions decide editability. The flag drives the view, the edit link,
    // the navigation confirmation and isEmpty.
    _editable = entity.getMay().contains(StaticEntityAction.ENTITY_MODIFY);
    _view = editorClientFactory.getInlineEditorView(this, entity.getId(), _editable, true);
    _view.setContent(entity.getDescription());
    _view.setToolbar(toolbar);
    _view.setFilebrowserUploadUrl(UrlUtil.generateCKEditorUploadUrl(_entity.getId()));

    if (_editable) {
      _globalEventManager.fireRenderWikiEditLink(StaticComponentType.INFO_WIDGET.getName(),
          new GlobalEventBus.Callback() {
            @Override
            public void call() {
              onEdit(true);
            }
          }, i18n.editInfoWidget(), INFO_WIDGET_EDIT_LINK_POS);
      
      // Navigation asks for confirmation only while the view reports unsaved changes.
      historyManager.confirmNextHistoryChange(new HistoryManager.ConfirmHistoryChangeCallback() {
        @Override
        public boolean confirmNeeded() {
          return _view.checkDirty();
        }
      });
    }
  }

  /**
   * Starts editing without a focus callback. The lock is tried inside startEdit.
   */
  @Override
  public void onEdit(final boolean respectLock) {
    startEdit(null);
  }
  
  @Override
  public void onContentClick(final boolean respectLock) {
    // A click in the content passes a focus callback so that the editor gets focus once inline
    // editing has started.
    startEdit(_view::focus);
  }

  private void startEdit(final Runnable callback){
    // If the lock cannot be taken, nothing changes: the view stays read-only and its buttons stay
    // hidden.
    if (_lockHandler.tryLock()) {
      _view.startInlineEditing(callback);
      _view.showButtons(true);
      // The edit link is deactivated while editing and reactivated in stopEditing.
      _globalEventManager.fireDeactivateWikiEditLink();
    }
  }

  @Override
  public void onSave(final boolean sendNotificationToSubscribers) {
    // The text is captured before the asynchronous call; it is stored on the entity if the server
    // did not change it.
    final String updatedDescription = _view.getContent();
    _controller.updateEntityDescription(_entity.getId(), updatedDescription, sendNotificationToSubscribers,
        new AsyncCallback<UpdateEntityResponse>() {
          @Override
          public void onSuccess(final UpdateEntityResponse result) {
            if (result.getSaveFCKResult().isCleanedByAntisamy()) {
              // Only in case the content was changed on the server, we need to request it instead of taking the
              // original description that we saved.
              _controller.getDetailsById(_entity.getId(), new AsyncCallback<EntityDetails>() {
                @Override
                public void onSuccess(final EntityDetails details) {
                  final String newDescription = details.getDescription();
                  _entity.setDescription(newDescription);
                  stopEditing(newDescription);
                }

                @Override
                public void onFailure(final Throwable caught) {
                  // If the refetch fails, stopEditing is not reached, so editing stays open and
                  // the lock stays held.
                  _parentPresenter.onSaveError(caught.getMessage());
                }
              });
            } else {
              _entity.setDescription(updatedDescription);
              stopEditing(updatedDescription);
            }
          }

          @Override
          public void onFailure(final Throwable caught) {
            _parentPresenter.onSaveError(caught.getMessage());
          }
        });
  }

  /**
   * Clearing the dirty flag here also stops the navigation confirmation from triggering after a
   * save or cancel.
   */
  private void stopEditing(final String description){
    _lockHandler.freeLock();
    _view.setDirty(false);
    _view.stopInlineEditing(description);
    _view.setSaveButtonEnabled(false);
    _view.showButtons(false);
    _globalEventManager.fireActivateWikiEditLink();
  }

  @Override
  public void onCancel() {
    // Restores the last saved description, which _entity holds because every successful save
    // writes it back.
    stopEditing(_entity.getDescription());
  }

  @Override
  public void onChange(final boolean dirty) {
    // The save button is enabled exactly while the content differs.
    _view.setSaveButtonEnabled(dirty);
    _view.setDirty(dirty);
  }

  @Nonnull
  public IsWidget getView() {
    return _view;
  }

  @Override
  public void onUnload() {
    // Releases the lock even if editing was never finished, and removes the edit link registered
    // in the constructor.
    _lockHandler.freeLock();
    _globalEventManager.fireRemoveWikiEditLink(StaticComponentType.INFO_WIDGET.getName());
  }

  /** {@inheritDoc} */
  @Override
  public boolean clearOnUnload() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean resetOnLoad() {
    return true;
  }

  /**
   * @return whether the presenter is empty, i.e., not filled with anything, and the user does not have the right to put
   * something here.
   */
  public boolean isEmpty() {
    // True only when the user cannot edit and the content has no text. An editable entity with an
    // empty description is not empty, so the user still has a place to write.
    return !_editable && !ClientStringUtil.hasText(_view.getContent());
  }

}
