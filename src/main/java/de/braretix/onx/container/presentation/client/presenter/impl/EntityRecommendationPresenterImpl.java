/*
 * Specializes the shared invite-or-recommend presenter so that one entity is recommended to the
 * chosen persons. Submitting sends the selection through the client factory's controller. The
 * other methods supply recommend-specific texts, the host-wide permission flag and the validation
 * action for the base class to use.
 */
package de.braretix.onx.container.presentation.client.presenter.impl;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.container.presentation.client.EntityRecommendationClientFactory;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;

public class EntityRecommendationPresenterImpl extends AbstractEntityInviteOrRecommendBasePresenter {
    public EntityRecommendationPresenterImpl(@Nonnull final EntityRecommendationClientFactory clientFactory,
                                             @Nonnull final EntityInfo entity) {
        super(clientFactory, entity, null, null);
    }

    @Override
    protected void handleSubmit(final ImmutableSet<Person> currentSelection) {
        // The single entity is wrapped in a one-element id set, and the selected editor components
        // are copied into an immutable set when the request is built. The request goes to the
        // controller together with the typed message and a callback from the person-selection
        // presenter.
        _clientFactory.controller().recommendEntitiesToSelectedPersons(
            currentSelection, ImmutableSet.of(_entity.getId()), _view.getMessageText(),
            ImmutableSet.copyOf(_selectedEditorComponents),
            new AbstractSelectPersonPresenter.ExternalHandlerCallback<>());

    }

    @Override
    String getHeaderTextForEntity(final String entityName) {
        return _entityMessages.recommendEntityX(entityName);
    }

    @Override
    boolean isOrdinaryUserMayPerformAction() {
        // Whether ordinary users may recommend is read from the host-wide properties bean, not
        // from the entity being recommended.
        return HostPropertiesMediator.getHostPropertiesBean().isOrdinaryUsersMayRecommendToMembers();
    }

    @Override
    protected MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction getActionToValidateAddEntityMembers() {
        // This is the check action the person-selection service runs when members of an entity are
        // added to the recommendation list.
        return MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction.ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST;
    }

    @Override
    public String getProcessPersonListItemText() {
        return _entityConstants.recommendPerson();
    }

    @Override
    public String getProcessMyContactsListItemText() {
        return _entityConstants.recommendAllMyContacts();
    }

    @Override
    public String getProcessMyContactsButtonText() {
        return _entityConstants.recommendMyContactsButtonText();
    }

    @Override
    public String getSubmitButtonText() {
        return _entityConstants.sendRecommendation();
    }

    @Override
    public String getMessageLabelText() {
        return _entityConstants.recommendationPopupMessage();
    }

    @Override
    public String getProcessMembersOfEntityMenuItemText() {
        return _entityConstants.recommendToMembersOfEntity();
    }
}
