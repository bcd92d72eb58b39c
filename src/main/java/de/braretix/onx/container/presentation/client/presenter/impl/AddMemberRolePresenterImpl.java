/*
 * Adds the selected persons to an entity in one role, given by AddMemberOperation: member,
 * attending, maybe attending, not attending, or waiting list. The operation's visitor picks the
 * matching submit button and header texts. createAndShowView first loads setup data from the
 * controller, then builds the view, starts in single-person mode and shows it. handleSubmit sends
 * the entity id and the selection to the controller's addMember together with
 * ExternalHandlerCallback, which closes the dialog and reports the results.
 */
package de.braretix.onx.container.presentation.client.presenter.impl;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.container.presentation.client.EntityRecommendationClientFactory;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteService;
import de.braretix.onx.container.presentation.shared.model.AddMemberOperation;
import de.braretix.onx.container.shared.model.AddMemberSetupData;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;

public class AddMemberRolePresenterImpl extends AbstractSelectPersonPresenter {
  private final EntityRecommendationClientFactory _clientFactory;
  private final AddMemberOperation _operation;

  /**
   * The action handler is declared non-null here, unlike in the base class.
   */
  public AddMemberRolePresenterImpl(
      @Nonnull final EntityRecommendationClientFactory clientFactory,
      @Nonnull final AddMemberOperation operation,
      @Nonnull final EntityInfo entity,
      @Nonnull final OnActionPerformedHandler actionPerformedHandler) {
    super(entity, actionPerformedHandler);
    _clientFactory = clientFactory;
    _operation = operation;
  }

  @Override
  protected void handleSubmit(final ImmutableSet<Person> currentSelection) {
    _clientFactory.controller().addMember(
        _operation,
        ImmutableSet.of(_entity.getId()),
        currentSelection,
        new ExternalHandlerCallback<>());
  }

  @Override
  public String getProcessPersonListItemText() {
    return _entityConstants.addPerson();
  }

  /**
   * Each role operation maps to its own button label; for example, visitWaitingList gives the
   * waiting-list text.
   */
  @Override
  public String getSubmitButtonText() {
    return _operation.accept(
        new AddMemberOperation.Visitor<String>() {
          @Override
          public String visitMember() {
            return _entityConstants.addMember();
          }

          @Override
          public String visitAttending() {
            return _entityConstants.addAttending();
          }

          @Override
          public String visitMaybeAttending() {
            return _entityConstants.addMaybeAttending();
          }

          @Override
          public String visitNotAttending() {
            return _entityConstants.addNotAttending();
          }

          @Override
          public String visitWaitingList() {
            return _entityConstants.addToWaitinglist();
          }
        });
  }

  @Override
  public String getProcessMembersOfEntityMenuItemText() {
    return _entityConstants.addMembersOfEntity();
  }

  @Override
  protected MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction getActionToValidateAddEntityMembers() {
    return MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction.ENTITY_MEMBER_ADD_TO_INVITEE_LIST;
  }

  /**
   * Picks the header message by operation and passes the entity type, so the wording also fits the
   * kind of entity.
   */
  @Override
  public String getHeaderTextForEntity(final String entityName) {
    return _operation.accept(new AddMemberOperation.Visitor<String>() {
      @Override
      public String visitMember() {
        return _entityMessages.addMemberToEntityX(entityName, _entity.getType());
      }

      @Override
      public String visitAttending() {
        return _entityMessages.addAttendingToEntityX(entityName, _entity.getType());
      }

      @Override
      public String visitMaybeAttending() {
        return _entityMessages.addMaybeAttendingToEntityX(entityName, _entity.getType());
      }

      @Override
      public String visitNotAttending() {
        return _entityMessages.addNotAttendingToEntityX(entityName, _entity.getType());
      }

      @Override
      public String visitWaitingList() {
        return _entityMessages.addWaitingListOfEntityX(entityName, _entity.getType());
      }
    });
  }

  /**
   * Always false here, so the entity validator always uses the "only entities where you are admin"
   * message.
   */
  @Override
  boolean isOrdinaryUserMayPerformAction() {
    return false;
  }

  /**
   * The view is built only after the setup data arrives, because whether the contacts option is
   * enabled depends on result.hasContacts().
   */
  @Override
  public void createAndShowView(final ImmutableSet<Person> initialSelection) {
    _clientFactory.controller().getAddMemberSetupData(new ErrorHandlingAsyncCallback<AddMemberSetupData>() {
      @Override
      public void handleSuccess(final AddMemberSetupData result) {
        _view = _clientFactory.viewBuilder(AddMemberRolePresenterImpl.this, _entityConstants, AddMemberRolePresenterImpl.this)
            .setInitialSelectedPersons(initialSelection)
            .setMyContactSelectionEnabled(result.hasContacts(), _entityConstants.addMyContactsButtonText(), _entityConstants.addAllMyContacts())
            .build();
        // Runs after _view is assigned, since it calls methods on the view; it puts the dialog
        // into single-person mode.
        handleSuggestSelectionChange(PopupSuggestSelectionType.PERSON);
        // Hides the dialog that show() opened, just before the real view appears.
        _preViewCreationLoadingDialog.hide();
        _view.showCentered();
        _view.updatePersonPager();
      }
    });
  }
}
