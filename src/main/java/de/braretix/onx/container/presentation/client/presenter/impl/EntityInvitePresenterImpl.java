/*
 * Invites the selected persons to an entity, with an optional message and optional editor
 * components. It relies on a base presenter built from the recommendation client factory. The
 * member client factory is kept separately, because that is where the invite request is sent. The
 * getters supply invitation-specific texts for the view. Whether ordinary users may invite is read
 * from host properties and only chooses the entity validator's rejection message.
 */
package de.braretix.onx.container.presentation.client.presenter.impl;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.InvitationResultKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityInvitePresenterImpl extends AbstractEntityInviteOrRecommendBasePresenter {

  private final EntityMemberClientFactory _entityMemberClientFactory;

  /**
   * The general client factory provides two specific factories: one for the base presenter and one
   * for sending invitations.
   */
  public EntityInvitePresenterImpl(
      @Nonnull final ClientFactory clientFactory,
      @Nonnull final EntityInfo entity,
      @Nullable final OnActionPerformedHandler actionPerformedHandler,
      @Nullable final PopupSuggestSelectionType selectedType) {
    super(clientFactory.entityRecommendationClientFactory(), entity, actionPerformedHandler, selectedType);
    _entityMemberClientFactory = clientFactory.entityMemberClientFactory();
  }

  /**
   * Sends the selection, the entity id and type, the message text from the view, and the picked
   * editor components in one request.
   */
  @Override
  protected void handleSubmit(final ImmutableSet<Person> currentSelection) {
    final ExternalHandlerCallback<EntityId, InvitationResultKey> callback =
        new ExternalHandlerCallback<EntityId, InvitationResultKey>();

    _entityMemberClientFactory.clientService().inviteAllSelectedPersonsToEntity(
        currentSelection,
        _entity.getId(),
        _entity.getType(),
        _view.getMessageText(),
        ImmutableSet.copyOf(_selectedEditorComponents),
        callback);
  }

  @Override
  String getHeaderTextForEntity(final String entityName) {
    return _entityMessages.inviteToEntityX(entityName, _entity.getType());
  }

  /**
   * True when host properties let ordinary users invite members; the validator then uses the
   * "admin or member" message.
   */
  @Override
  boolean isOrdinaryUserMayPerformAction() {
    return HostPropertiesMediator.getHostPropertiesBean().isOrdinaryUsersMayInviteMembers();
  }

  @Override
  protected MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction getActionToValidateAddEntityMembers() {
    return MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction.ENTITY_MEMBER_ADD_TO_INVITEE_LIST;
  }

  @Override
  public String getProcessPersonListItemText() {
    return _entityConstants.invitePerson();
  }

  @Override
  public String getProcessMyContactsListItemText() {
    return _entityConstants.inviteAllMyContacts();
  }

  @Override
  public String getProcessMyContactsButtonText() {
    return _entityConstants.inviteMyContactsButtonText();
  }

  @Override
  public String getSubmitButtonText() {
    return _entityConstants.sendInvites();
  }

  @Override
  public String getMessageLabelText() {
    return _entityConstants.invitationPopupMessage();
  }

  @Override
  public String getProcessMembersOfEntityMenuItemText() {
    return _entityConstants.inviteMembersOfEntity();
  }
}
