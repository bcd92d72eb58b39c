/*
 * Runs a popup dialog where the user gathers persons for an entity and then submits them for an
 * action that each subclass defines. Persons are added one at a time, as all of the user's
 * contacts, or as the members of another entity. Each add goes through
 * MultiPersonSelectionMediator, which returns the whole new selection and the page the pager
 * shows. The view (_view) is not built here: createAndShowView in the subclass assigns it, so
 * every handler that uses _view depends on that having run first. Submitting passes the view's
 * current selection to the subclass's handleSubmit, which runs the final request.
 */
package de.braretix.onx.container.presentation.client.presenter.impl;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.Verification;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;

import de.braretix.onx.common.presentation.client.ui.BadgeActionResultPopup;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.EditorComponentOrder;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.MultiPersonSelectionMediator;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.presentation.client.ui.EntityInviteOrRecommendView;
import de.braretix.onx.container.presentation.client.ui.EntitySelectWidget;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteService;
import de.braretix.onx.container.presentation.shared.model.PersonSelectionChangeResult;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.PersonDetails;

import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractSelectPersonPresenter
    implements
        EntityInviteOrRecommendView.Presenter,
        EntityInviteOrRecommendView.InviteOrRecommendI18nConstants {
  /**
   * Callback that lets the opener of the dialog react, for example by refreshing, once a submit
   * has succeeded.
   */
  @FunctionalInterface
  public interface OnActionPerformedHandler {
    void onActionPerformed();
  }

  /**
   * Final callback for a submit: success closes the dialog and reports the per-item results, while
   * failure leaves the dialog open.
   */
  protected final class ExternalHandlerCallback<I extends ItemId, T> extends
      ErrorHandlingAsyncCallback<FailedAndSuccessfulActionsDetails<I, ImmutableMap<T, String>>> {
    /**
     * Hides the loading dialog and the view, shows a result popup only when the server returned
     * details, then notifies the optional handler.
     */
    @Override
    public void handleSuccess(final FailedAndSuccessfulActionsDetails<I, ImmutableMap<T, String>> result) {
      _view.displayLoadingDialog(false);
      _view.hide();
      if (result != null) {
        new InvitationOrRecommendationBadgeActionResultPopup(result, _entity).center();
      }
      if (_actionPerformedHandler != null) {
        _actionPerformedHandler.onActionPerformed();
      }
    }

    /**
     * Only the loading dialog is hidden here, so the user can retry; the super class handles
     * reporting the error.
     */
    @Override
    public void handleFailure(final Throwable cause) {
      _view.displayLoadingDialog(false);
      super.handleFailure(cause);
    }
  }

  /**
   * Result popup whose success section lists the text messages returned for each item.
   */
  private static final class InvitationOrRecommendationBadgeActionResultPopup
      extends
        BadgeActionResultPopup<FailedAndSuccessfulActionsDetails<?, ? extends Map<?, String>>> {
    public InvitationOrRecommendationBadgeActionResultPopup(
        @Nonnull final FailedAndSuccessfulActionsDetails<?, ? extends Map<?, String>> actions,
        @Nonnull final EntityInfo badge) {
      super(actions, badge);
    }

    /**
     * Each message value in each inner map becomes its own FlowPanel line. For example, details {a
     * -> {k1 -> "x", k2 -> "y"}, b -> {}} give two lines, "x" and "y", and add nothing for b.
     */
    @Override
    protected void displaySuccessfulActions() {
      final Map<?, ? extends Map<?, String>> items = getActions().getDetails();
      for (final Map.Entry<?, ? extends Map<?, String>> entry : items.entrySet()) {
        if (!entry.getValue().isEmpty()) {
          for (final String message : entry.getValue().values()) {
            final FlowPanel container = new FlowPanel();
            container.add(new InlineLabel(message));
            addSuccessfulContent(container);
          }
        }
      }
    }
  }

  /**
   * Adapts the mediator's answer to a callback that only needs the shown page, storing the
   * complete selection in the view first.
   */
  private final class ChangeCallback implements AsyncCallback<PersonSelectionChangeResult> {
    private final AsyncCallback<ListAndCount<PersonDetails>> _delegate;

    public ChangeCallback(@Nonnull final AsyncCallback<ListAndCount<PersonDetails>> delegate) {
      _delegate = delegate;
    }

    @Override
    public void onFailure(final Throwable caught) {
      _delegate.onFailure(caught);
    }

    /**
     * The view takes the full selection before the delegate runs, so later reads of
     * getCurrentSelection inside the delegate already see the new persons.
     */
    @Override
    public void onSuccess(final PersonSelectionChangeResult result) {
      _view.setCurrentSelection(result.getCompleteResult());
      _delegate.onSuccess(result.getShownResult());
    }
  }

  protected static final int MAX_RECEIVERS_COUNT = 100;

  protected final EntityInfo _entity;
  protected EntityInviteOrRecommendView _view;
  protected final OnActionPerformedHandler _actionPerformedHandler;
  protected final EntityConstants _entityConstants;
  protected final EntityMessages _entityMessages;
  /**
   * Editor components picked in the content selector; cleared when the selector is hidden and read
   * by subclasses on submit.
   */
  protected final HashSet<ComponentType> _selectedEditorComponents = new HashSet<>();
  /**
   * Set by handleSuggestSelectionChange and read by handleAddClick to choose how persons are
   * added.
   */
  protected PopupSuggestSelectionType _currentSelectionType;
  private final BasicConstants _baseConstants;
  /**
   * Shown by show() before the view exists; the subclass hides it once the view is built.
   */
  protected final LoadingDialog _preViewCreationLoadingDialog = new LoadingDialog();

  private boolean _showMessageInput = false;
  private boolean _showAddContentSelector = false;
  /**
   * Created lazily and then reused; see getEntityTypeAheadSelectValidator.
   */
  private EntitySelectWidget.EntityTypeAheadSelectValidator _mayProcessMembersValidator;

  /**
   * Texts are looked up by the entity's type, so the same presenter shows type-specific wording.
   */
  public AbstractSelectPersonPresenter(@Nonnull final EntityInfo entity,
      @Nullable final OnActionPerformedHandler actionPerformedHandler) {
    _entity = entity;
    _actionPerformedHandler = actionPerformedHandler;
    _entityMessages = I18nMediator.getEntityMessagesByEntityType(entity.getType());
    _entityConstants = I18nMediator.getEntityConstantsByEntityType(entity.getType());
    _baseConstants = I18nMediator.BASIC_CONSTANTS;
  }

  /**
   * Shows the loading dialog, then adds persons according to the current selection mode. Every
   * path of the callback hides the dialog again.
   */
  @Override
  public final void handleAddClick() {
    _view.displayLoadingDialog(true);
    addPersons(
        _currentSelectionType,
        new ErrorHandlingAsyncCallback<ListAndCount<PersonDetails>>() {
          @Override
          public void handleSuccess(final ListAndCount<PersonDetails> result) {
            // An empty result means nobody is selected: the user gets a popup and the pager and
            // selectors are left untouched.
            if (CollectionUtil.isEmpty(result)) {
              _view.displayLoadingDialog(false);
              WidgetUtil.showPopUp(
                  2,
                  _entityConstants.invitationPopupNoPersonsInserted(),
                  null);
              return;
            }

            // A total count equal to the pager's current one is taken to mean that no new person
            // was inserted. The popup is shown, but the page is still refreshed below.
            if (_view.getPersonListWidget().getPager().getMaxCount() == result.getMaxCount()) {
              WidgetUtil.showPopUp(
                  2,
                  _entityConstants.invitationPopupNoPersonsInserted(),
                  null);
            }

            _view.getPersonListWidget().getPager().setCurrentPageData(
                _view.getPersonListWidget().getPager().getOffset(),
                _view.getPersonListWidget().getPager().getItemPerPage(),
                result);
            _view.resetSelectorValues();
            _view.displayLoadingDialog(false);
          }

          @Override
          public void handleFailure(final Throwable cause) {
            _view.displayLoadingDialog(false);
            // A denied permission is reported with the name of the entity picked in the selector,
            // not with a generic error.
            if (cause instanceof PermissionDeniedException) {
              final String selectedEntityName = _view.getSelectedEntityName();
              WidgetUtil.showPopUp(
                  1,
                  I18nMediator.BASIC_MESSAGES.youAreNotAdminOfX(selectedEntityName));
            } else {
              super.handleFailure(cause);
            }
          }
        });
  }

  /**
   * The link offers the opposite of the current state ("remove" while the input is shown). The
   * text is cleared on each toggle, so hiding discards any typed message.
   */
  @Override
  public final void toggleMessageVisibility() {
    _showMessageInput = !_showMessageInput;
    if (_showMessageInput) {
      _view.setMessageLinkText(_baseConstants.remove());
    } else {
      _view.setMessageLinkText(_baseConstants.add());
    }
    _view.clearMessageText();

    _view.setMessageInputVisible(_showMessageInput);
  }

  @Override
  public final void toggleContentSelectorVisibility() {
    // Hiding the selector also drops the picked components, so choices that are no longer visible
    // are not submitted.
    _showAddContentSelector = !_showAddContentSelector;
    if (_showAddContentSelector) {
      _view.setAddContentLinkText(_baseConstants.remove());
    } else {
      _selectedEditorComponents.clear();
      _view.resetAllContentSelectors();
      _view.setAddContentLinkText(_baseConstants.add());
    }
    _view.setAddContentSelectorVisible(_showAddContentSelector);
  }

  /**
   * The set ignores duplicate adds and removals of absent types. A null value fails on unboxing.
   */
  @Override
  public final void handleContentSelectionChange(final EditorComponentOrder id, final Boolean value) {
    if (value) {
      _selectedEditorComponents.add(id.getComponentType());
    } else {
      _selectedEditorComponents.remove(id.getComponentType());
    }
  }

  /**
   * The loading dialog shown here is hidden by ExternalHandlerCallback, which both subclasses pass
   * to their request.
   */
  @Override
  public final void handleSubmit() {
    _view.displayLoadingDialog(true);
    handleSubmit(_view.getCurrentSelection());
  }

  @Override
  public final String getHeadlineText() {
    // The highlight markup is stripped from the entity name before the subclass puts it into the
    // header.
    String name = HTMLUtil.removeHighlightTag(_entity.getName());
    return getHeaderTextForEntity(name);
  }

  /**
   * Is called when the PopupSuggestSelectionType in the View is changed.
   */
  @Override
  public final void handleSuggestSelectionChange(final PopupSuggestSelectionType suggestSelection) {
    _currentSelectionType = suggestSelection;
    // A null selection type fails in this switch with a NullPointerException.
    switch (_currentSelectionType) {
      case PERSON:
        _view.showPersonSelector();
        break;
      case CONTACT:
        _view.showContactsSelector();
        break;
      case ENTITY:
        // The entity selector gets the validator so that only entities the user may take members
        // from can be chosen.
        _view.showEntitySelector(getEntityTypeAheadSelectValidator(), _entity.getType());
        break;
      default:
        throw new UnsupportedOperationException("no case for \"" + _currentSelectionType + "\" defined!");
    }
  }

  @Nonnull
  private EntitySelectWidget.EntityTypeAheadSelectValidator getEntityTypeAheadSelectValidator() {
    if (_mayProcessMembersValidator == null) {
      _mayProcessMembersValidator = selectedItem -> {
        if (!selectedItem.getMay().contains(getActionToValidateAddEntityMembers().getAction())) {
          if (isOrdinaryUserMayPerformAction()) {
            final EntityConstants entityConstants =
                I18nMediator.getEntityConstantsByEntityType(selectedItem.getType());
            throw new ValidationException(entityConstants.onlyEntitiesWhereYouAreAdminOrMember());
          } else {
            final EntityConstants entityConstants =
                I18nMediator.getEntityConstantsByEntityType(selectedItem.getType());
            throw new ValidationException(entityConstants.onlyEntitiesWhereYouAreAdmin());
          }
        }
      };
    }
    return _mayProcessMembersValidator;
  }

  /**
   * Each request carries the current selection plus the pager's offset and page size, so the
   * answer is the page to show.
   */
  private void addPersons(
      @Nonnull final PopupSuggestSelectionType selectionType,
      @Nonnull final AsyncCallback<ListAndCount<PersonDetails>> callback) {
    switch (selectionType) {
      // Contacts and entity members are resolved by the server, so its answer is wrapped in
      // ChangeCallback to replace the whole selection.
      case CONTACT:
        MultiPersonSelectionMediator.getInstance().addContactsToSelectedPersonList(
            _view.getCurrentSelection(),
            _view.getPersonListWidget().getPager().getOffset(),
            _view.getPersonListWidget().getPager().getItemPerPage(),
            new ChangeCallback(callback));
        break;
      case ENTITY:
        // The check action is sent along with the request, so the server also validates whether
        // the entity's members may be added.
        MultiPersonSelectionMediator.getInstance().addMembersOfEntityToSelectedPersonList(
            _view.getCurrentSelection(),
            _view.getSelectedEntityId(),
            _view.getPersonListWidget().getPager().getOffset(),
            _view.getPersonListWidget().getPager().getItemPerPage(),
            getActionToValidateAddEntityMembers(),
            new ChangeCallback(callback));
        break;
      case PERSON:
        PersonId id = _view.getSelectedPerson().getId();
        // With no selected person id, no request is sent and the callback is never called, so the
        // loading dialog shown by handleAddClick is hidden here.
        if (id != null) {
          // For a single person, the id is added to the selection in the view first, and the page
          // is fetched for the merged set.
          MultiPersonSelectionMediator.getInstance().getSelectedPersonList(
              _view.addCurrentSelection(ImmutableSet.of(id)),
              _view.getPersonListWidget().getPager().getOffset(),
              _view.getPersonListWidget().getPager().getItemPerPage(),
              callback);
        } else {
          _view.displayLoadingDialog(false);
        }
        break;
      default:
        throw new UnsupportedOperationException("no case for \"" + selectionType + "\" defined!");
    }
  }

  /**
   * Shows a loading dialog right away, because building the view may wait for a server call.
   */
  @Override
  public final void show(final ImmutableSet<Person> initialSelection) {
    _preViewCreationLoadingDialog.show();
    createAndShowView(initialSelection);
  }

  /**
   * Must build _view and show it; this is also the point to hide _preViewCreationLoadingDialog.
   */
  public abstract void createAndShowView(ImmutableSet<Person> initialSelection);

  @Nonnull
  abstract String getHeaderTextForEntity(@Nonnull final String entityName);

  /**
   * Chooses which rejection message the entity validator shows.
   */
  abstract boolean isOrdinaryUserMayPerformAction();

  /**
   * Sends the final request for the given persons.
   */
  protected abstract void handleSubmit(@Nonnull final ImmutableSet<Person> currentSelection);

  @Nonnull
  protected abstract MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction getActionToValidateAddEntityMembers();

  private boolean validateEmails(
      @Nonnull final String[] inputEmails,
      @Nonnull final ImmutableSet.Builder<String> validEmails,
      @Nonnull final StringBuffer emailInvalidBuffer) {
    boolean hasInvalidEmails = false;
    for (final String email : inputEmails) {
      if (!StringUtil.isBlank(email)) {
        if (!Verification.verifyEmail(email.trim())) {
          if (hasInvalidEmails) {
            emailInvalidBuffer.append(", ");
          }
          emailInvalidBuffer.append(HTMLUtil.htmlEscape(email.trim()));
          hasInvalidEmails = true;
        } else {
          validEmails.add(email.trim());
        }
      }
    }
    return hasInvalidEmails;
  }
}
