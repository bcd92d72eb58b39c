/*
 * Inline editor for an entity's title. The constructor seeds it with the current name and allows
 * editing only with the modify-title permission, and initView then picks an editable or read-only
 * view. save sends a changed title to the entity controller. A successful save updates the
 * inherited _savedValue, announces the change with an EntityTitleChangedEvent and updates the page
 * title; a failed one reports the error and cancels the edit.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Objects;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.AbstractSingleValueInlineEditPresenter;
import de.braretix.onx.common.presentation.client.ui.components.SingleValueInlineEditView;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.presentation.client.EntityTitleChangedEvent;
import de.braretix.onx.container.shared.model.EntityDetails;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityTitleEditPresenter extends AbstractSingleValueInlineEditPresenter<String>{

    // FINAL ATTRIBUTES
    
    private final EntityDetails _entity;
    private final ClientFactory _clientFactory;
    
    // ATTRIBUTES
    
    private boolean _currentlySaving = false;

    public EntityTitleEditPresenter(final ClientFactory clientFactory, final EntityDetails entity) {
        super(clientFactory.editorClientFactory(),
                entity.getName(),
                entity.getMay().contains(StaticEntityAction.ENTITY_MODIFY_TITLE));
        _entity = entity;
        _clientFactory = clientFactory;
    }
    
    @Override
    protected SingleValueInlineEditView<String> initView(final EditorClientFactory editorFactory, final boolean mayEdit) {
        return mayEdit ? editorFactory.getEntityTitleInlineEditView(this) : editorFactory.getReadOnlyView();
    }

    @Override
    public void save(final String value) {
        // No request is sent while one is pending or when the value equals the last saved title,
        // which Objects.equal compares null-safely. Example: with "Alpha" saved, entering "Alpha"
        // again sends nothing.
        if (!_currentlySaving && !Objects.equal(_savedValue, value)) {
            _currentlySaving = true;
            _clientFactory.entityFactory().controller().updateEntityTitle(_entity.getId(), value, new ErrorHandlingAsyncCallback<Void>(_clientFactory) {
                @Override
                public void handleSuccess(final Void result) {
                    _savedValue = value;
                    _clientFactory.eventManager().handleEvent(new EntityTitleChangedEvent(value, _entity.getType()));
                    
                    // The page title is built from the new title and the localized name of the
                    // entity type.
                    final String translatedEntityType = _clientFactory.entityFactory().entityConstants(_entity.getType()).entity(_entity.getType());
                    _clientFactory.pageTitleService().setPageTitle(
                            _clientFactory.entityFactory().entityMessages(_entity.getType()).entityPageTitle(value, translatedEntityType));
                    _currentlySaving = false;
                }
                
                @Override
                public void handleFailure(final Throwable cause) {
                    super.handleFailure(cause);
                    // The flag is cleared before cancelling so a later save is not blocked; cancel
                    // is qualified with the outer class because this code runs inside the
                    // anonymous callback.
                    _currentlySaving = false;
                    EntityTitleEditPresenter.this.cancel();
                }
            });
        }
    }
}
