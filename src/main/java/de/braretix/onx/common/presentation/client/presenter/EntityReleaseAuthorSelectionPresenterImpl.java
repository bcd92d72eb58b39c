/*
 * Holds the author chosen for an entity release and mirrors changes into a view created for this
 * presenter. The constructor creates the view, stores the current author id and calls
 * resetToDefault, which builds a default choice once: the logged-in user if there is one,
 * otherwise the stored id with a localized placeholder name that an asynchronous person lookup may
 * rename. getSelected reads the id back, falling back from the explicit choice to the default and
 * then to the stored id.
 */
package de.braretix.onx.common.presentation.client.presenter;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.model.AuthorSelectionModelImpl;
import de.braretix.onx.common.presentation.client.ui.EntityReleaseAuthorSelectionView;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.presentation.client.PersonMediator;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public class EntityReleaseAuthorSelectionPresenterImpl implements EntityReleaseAuthorSelectionView.EntityReleaseAuthorSelectionPresenter {

    @Override
    public void setSelected(final EntityReleaseAuthorSelectionView.AuthorSelectionModel selected) {
        // Selecting an equal model again is a no-op, so the view is updated only on the first
        // selection or when the choice changes.
        if ((_selected == null) || !_selected.equals(selected)) {
            _selected = selected;
            _view.setSelected(_selected);
        }
    }

    @Override
    public EntityReleaseAuthorSelectionView getView() {
        return _view;
    }

    @Override
    public PersonId getSelected() {
        // Example: right after construction the default is selected, so this returns the logged-in
        // user's id, or the stored author id when nobody is logged in.
        return (_selected != null) ? _selected.getId() : ((_default != null) ? _default.getId() : _authorId);
    }

    @Override
    public void resetToDefault() {
        // The default is built only once; later resets simply select it again.
        if (_default == null) {
            final PersonTeaserModel currentUser = LoginManagerImpl.getInstance().getUser();
            if (currentUser != null) {
                _default = new AuthorSelectionModelImpl(currentUser.getId(), currentUser.getFullName());
                setSelected(_default);
            } else {
                // No logged-in user: the stored author id is shown with a localized placeholder
                // name until the lookup answers; on failure the placeholder stays.
                _default = new AuthorSelectionModelImpl(_authorId, _versionMessages.currentUser());
                setSelected(_default);
                PersonMediator.getInstance().getPersonTeaserModelById(_authorId, new AsyncCallback<PersonTeaserModel>() {

                    @Override
                    public void onSuccess(final PersonTeaserModel result) {
                        _default.setName(result.getFullName());
                        setSelected(_default);
                    }

                    @Override
                    public void onFailure(final Throwable caught) {
                        // keep the placeholder name
                    }
                });
            }
        } else {
            setSelected(_default);
        }
    }

    public EntityReleaseAuthorSelectionPresenterImpl(@Nonnull final EntityVersionClientFactory factory,
            @Nonnull final ClientEntityConfig entityConfig,
            @Nonnull final EntityId entityId,
            @Nonnull final PersonId currentAuthorId) {
        // The view must exist and _authorId be set before resetToDefault, since it selects into
        // the view and may build the default from the id.
        _view = factory.entityReleaseAuthorSelectionView(entityConfig, entityId, this);
        _authorId = currentAuthorId;
        resetToDefault();
    }

    private EntityReleaseAuthorSelectionView.AuthorSelectionModel _selected;
    private EntityReleaseAuthorSelectionView.AuthorSelectionModel _default;
    private final EntityReleaseAuthorSelectionView _view;
    private final PersonId _authorId;
    private final EntityVersionConstants _versionMessages = I18nMediator.LOCALIZED_MESSAGES.entityVersionConstants();
}
