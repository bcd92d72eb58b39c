/*
 * A GWT composite that lets the user pick parent entities for a child entity and keeps the chosen
 * parents in a map keyed by parent id. initAllowedEntityTypes must run first: it records the child
 * type and the required flag and sets up the suggestion box with a selection callback; initView
 * then loads existing parents. A picked parent passes duplicate and self checks and then an
 * asynchronous server permission check before it enters the map, and delete handlers remove
 * entries again. Every change goes through reloadView, which sorts the parents by name, refreshes
 * the list widget and the select box, and notifies an optional change callback. validate checks
 * the required flag and per-type minimum and maximum counts, and getSelectedParentsAsLinks turns
 * the map into links for saving.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.LabelElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.presentation.client.EntityParentSelectPermissonValidator;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.LinkedEntityNoPermission;
import de.braretix.onx.container.shared.model.db.DBEntityLink;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityParentSelectWidget extends Composite implements Validatable {

   /**
    * Receives the child type and the name-sorted parent list; isNew is true only when the change
    * came from initView rather than from a user add or delete.
    */
   public interface EntityParentChangeCallback{
      void reloadView(@Nullable EntityType entityType, @Nonnull Collection<EntityParent> entityParents, boolean isNew);
   }
   /**
    * Handles a parent picked in the suggestion box; the child id passed in from
    * initAllowedEntityTypes may be null.
    */
   public class ParentSelectedCallbackImpl implements ParentEntityListSuggestionView.ParentSelectedCallback {

      private final EntityId _childId;

      public ParentSelectedCallbackImpl(@Nullable final EntityId childId) {
         _childId = childId;
      }

      @Override
      public void onEntitySelected(final EntityInfo selectedParent) {
         // The dialog must be hidden on every exit: both early returns hide it, and so do both
         // branches of the asynchronous callback.
         final LoadingDialog loadingDialog = new LoadingDialog();
         loadingDialog.center();

         clearErrors();

         final EntityType selectedParentType = selectedParent.getType();
         final EntityConstants parentConstants = I18nMediator.getEntityConstantsByEntityType(selectedParentType);
         final EntityId selectedParentId = selectedParent.getId();
         // A parent already in the map is rejected with an error instead of being replaced, so its
         // existing inherit flags are kept.
         if (_selectedParents.containsKey(selectedParentId)) {
            _parentSelectBox.displayErrorMessage(parentConstants.duplicateEntitySelectionErrorOccur());
            loadingDialog.hide();
            return;
         }

         // Choosing the child itself as its own parent is rejected before any server call.
         if (selectedParentId.equals(_childId)) {
            _parentSelectBox.displayErrorMessage(parentConstants.recursiveAssigmentOccur());
            loadingDialog.hide();
            return;
         }

         // The server decides whether the assignment is allowed; only on success is the parent
         // added, with its inherit-admin and inherit-member flags taken from the child type's
         // parent configuration for the selected parent's type.
         EntityMediator.getInstance().checkParentEntityAssigmentAllowed(_childId, _childType, selectedParentId, new ErrorHandlingAsyncCallback<Void>() {
            @Override
            public void handleSuccess(final Void result) {
               final ParentEntityConfig config = HostPropertiesMediator.getClientEntityConfig(_childType).getParentEntityConfig(selectedParentType);
               _selectedParents.put(selectedParentId, new EntityParent(selectedParent, config.isInheritsAdminDefaultValue(), config.isInheritsMemberDefaultValue()));
               reloadView(false);
               loadingDialog.hide();
            }

            @Override
            public void handleFailure(final Throwable cause) {
               loadingDialog.hide();
               // A permission failure can name several entities: the message for the newly picked
               // parent is shown in the select box, and messages for other ids are shown on their
               // teasers in the selected list; any other failure goes to the default handling.
               if (cause instanceof LinkedEntityNoPermission) {
                  final Set<Map.Entry<EntityId,String>> errors = ((LinkedEntityNoPermission) cause)
                        .getErrorMessagesByEntityId().entrySet();
                  for (final Map.Entry<EntityId, String> entry : errors) {
                     final EntityId id = entry.getKey();
                     final String message = entry.getValue();
                     if (id.equals(selectedParentId)) {
                        _parentSelectBox.displayErrorMessage(message);
                        continue;
                     }
                     displayErrorOnSelectedEntityTeasers(ImmutableSet.of(id), message);
                  }
               } else {
                  super.handleFailure(cause);
               }
            }
         });
      }
   }

   @UiTemplate("templates/EntityParentSelectWidget.ui.xml")
   interface EntityParentSelectWidgetUIBinder extends UiBinder<HTMLPanel, EntityParentSelectWidget> {
      // no methods
   }

   /**
    * Removes one parent by id and refreshes the view; instances are made through
    * createDeleteSelectedParentClickHandler, one per shown parent.
    */
   public class DeleteSelectedParentClickHandler implements ClickHandler {

      private final EntityInfo _entity;

      public DeleteSelectedParentClickHandler(@Nonnull final EntityInfo entity) {
         _entity = entity;
      }

      @Override
      public void onClick(final ClickEvent event) {
         _selectedParents.remove(_entity.getId());
         reloadView(false);
      }
   }

   private static final EntityParentSelectWidgetUIBinder UI_BINDER = GWT
         .create(EntityParentSelectWidgetUIBinder.class);

   /**
    * CSS class put on the add-parent label while a parent is required.
    */
   private static final String MANDATORY = "mandatory";

   @UiField
   EntityParentSelectBox _parentSelectBox;

   @UiField
   EntitySelectedParentsWidget _selectedParentsWidget;

   @UiField
   DivElement _parentSelectionPanel;

   @UiField
   DivElement _selectedParentsPanel;

   @UiField
   LabelElement _addParentLabel;

   @UiField
   InlineFeedbackWidget _inlineFeedbackWidget;

   /**
    * provided = true makes UiBinder use this instance instead of creating one, so it has to be set
    * before createAndBindUi runs.
    */
   @UiField(provided = true)
   final EntityConstants _entityConstants;

   /**
    * Keyed by parent id, so each parent appears at most once; HashMap order is undefined, which is
    * why reloadView sorts before display.
    */
   @Nonnull
   private final Map<EntityId, EntityParent> _selectedParents = Maps.newHashMap();

   private boolean _required = false;

   private EntityType _childType = null;

   private ImmutableSet<Action> _allowedActions = ImmutableSet.of();

   private final ClientFactory _clientFactory;

   private EntityParentChangeCallback _entityParentChangeCallback = null;

   public EntityParentSelectWidget(final ClientFactory clientFactory, @Nonnull final EntityConstants entityConstants) {
      _entityConstants = entityConstants;
      _clientFactory = clientFactory;
      // Binding comes after the fields are assigned because the template reads _entityConstants
      // and the @UiFactory method receives this widget.
      initWidget(UI_BINDER.createAndBindUi(this));
   }



   public void setAdditionalSuggestionDisplayStyleName(@Nonnull final String styleName) {
      _parentSelectBox.setAdditionalSuggestionDisplayStyleName(styleName);
   }

   /**
    * Returns the active entity types, in their configured order, that have a parent configuration
    * for the child type, a max count above zero and approval from permissionProvider; for example
    * a type with max count 0 is left out even if permitted.
    */
   @Nonnull
   public ImmutableSet<EntityType> initAllowedEntityTypes(@Nullable final EntityId entityId, @Nonnull final EntityType childType,
      @Nonnull final Predicate<EntityType> permissionProvider) {

      final ClientEntityConfig entityConfig = HostPropertiesMediator
            .getClientEntityConfig(childType);
      _required = entityConfig.isParentEntityRequired();
      if (_required) {
         _addParentLabel.addClassName(MANDATORY);
      } else {
         _addParentLabel.removeClassName(MANDATORY);
      }
      _childType = childType;

      final ParentSelectedCallbackImpl parentSelectedCallback = new ParentSelectedCallbackImpl(entityId);

      final EntitySelectWidget.EntityTypeAheadSelectValidator validator = new EntityParentSelectPermissonValidator(childType);

      final ImmutableSet.Builder<EntityType> allowedParentTypesBuilder = ImmutableSet.builder();

      for (final EntityType parentType : HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes()) {
         final ParentEntityConfig parentEntityConfig = entityConfig.getParentEntityConfig(parentType);
         if (parentEntityConfig != null
            && parentEntityConfig.getMaxCount() > 0
            && permissionProvider.apply(parentType)) {
            allowedParentTypesBuilder.add(parentType);
         }
      }
      final ImmutableSet<EntityType> allowedParentTypes = allowedParentTypesBuilder.build();


      _parentSelectBox.init(entityId, childType, validator, parentSelectedCallback, _clientFactory.entityFactory(), allowedParentTypes);
      // Hides the selection panel when the select box reports it has nothing to show.
      setVisible(_parentSelectionPanel, _parentSelectBox.contentVisible());
      return allowedParentTypes;
   }



   @CheckForNull
   public EntityType getChildType() {
      return _childType;
   }

   /**
    * Collects every failed rule into one newline-separated message, shows it inline and throws it;
    * for a type with min 1 and max 2, zero selected parents yields the minimum message and three
    * yield the maximum message.
    */
   @Override
   public void validate() throws ValidationException {
      clearErrors();
      @Nonnull
      final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(_childType);
      @Nonnull
      final EntityMessages entityMessages = I18nMediator.getEntityMessagesByEntityType(_childType);
      final StringBuilder errors = new StringBuilder();
      boolean hasErrors = false;
      // The required check is independent of the per-type counts, so both kinds of message can
      // appear together.
      if (_required && _selectedParents.isEmpty()) {
         hasErrors = true;
         errors.append(entityConstants.parentEntityRequiredError()).append("\n");
      }

      // Without a child type the per-type count checks are skipped.
      if (_childType != null) {
         final ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(_childType);
         final ImmutableListMultimap<EntityType, EntityParent> selectedParents = getSelectedParentsByType();
         for (final EntityType parentType : HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes()) {
            final ParentEntityConfig parentEntityConfig = entityConfig.getParentEntityConfig(parentType);
            // types without a parent configuration impose no constraints
            if (parentEntityConfig == null) {
               continue;
            }

            final int minNumberOfParents = parentEntityConfig.getMinCount();
            final int maxNumberOfParents = parentEntityConfig.getMaxCount();
            // ImmutableListMultimap.get returns an empty list for a missing key, so a type with no
            // selected parents counts as zero.
            final int numberOfSelectedParents = selectedParents.get(parentType).size();

            @Nonnull
            final EntityConstants parentConstants = I18nMediator.getEntityConstantsByEntityType(parentType);

            if (numberOfSelectedParents < minNumberOfParents) {
               hasErrors = true;
               errors.append(entityMessages.needToDefineMinEntity(
                     minNumberOfParents,
                     parentConstants.entity(parentType)
                     ))
                     .append("\n");
            }
            if (numberOfSelectedParents > maxNumberOfParents) {
               hasErrors = true;
               errors.append(entityMessages.defineNotMoreThanEntity(
                     maxNumberOfParents,
                     parentConstants.entity(parentType)))
                     .append("\n");
            }
         }
      }

      if (hasErrors) {
         final String errorMessage = errors.toString();
         displayErrorMessage(errorMessage);
         throw new ValidationException(errorMessage);
      }
   }

   private void displayErrorMessage(@Nonnull final String errorMessage) {
      _inlineFeedbackWidget.setMessage(errorMessage);
      _inlineFeedbackWidget.show(InlineFeedbackWidget.InlineType.ERROR);
   }

   public void clearErrors() {
      _selectedParentsWidget.clearErrors();
      _parentSelectBox.clearError();
      _inlineFeedbackWidget.hide();
   }


   /**
    * Replaces the whole selection; a later entry with the same parent id overwrites an earlier
    * one, and reloadView gets true so the change callback sees isNew.
    */
   public void initView(@Nonnull final List<EntityParent> selectedParentEntities, @Nonnull final ImmutableSet<Action> allowedActions) {
      _allowedActions = allowedActions;
      _selectedParents.clear();
      for (final EntityParent parent : selectedParentEntities) {
         _selectedParents.put(parent.getParentEntity().getId(), parent);
      }
      reloadView(true);
   }

   /**
    * The widget counts as shown if either the selection panel or the selected-parents panel is
    * visible.
    */
   public boolean isShowWidget() {
      return UIObject.isVisible(_parentSelectionPanel)
            || UIObject.isVisible(_selectedParentsPanel);
   }

   @Nonnull
   private ImmutableListMultimap<EntityType, EntityParent> getSelectedParentsByType() {
      // Groups the selected parents by their entity type via EntityParent.TO_ENTITY_TYPE, for the
      // per-type counts in validate.
      return Multimaps.index(_selectedParents.values(), EntityParent.TO_ENTITY_TYPE);
   }

   public void displayErrorOnSelectedEntityTeasers(@Nonnull final Set<EntityId> ids, @Nonnull final String errorMessage) {
      _selectedParentsWidget.showErrorMessageForEntities(ids, errorMessage);
   }


   @Nonnull
   public DeleteSelectedParentClickHandler createDeleteSelectedParentClickHandler(@Nonnull final EntityInfo entity) {
      return new DeleteSelectedParentClickHandler(entity);
   }

   /**
    * One link per selected parent, carrying its id and both inherit flags; the order follows the
    * map and is not sorted.
    */
   @Nonnull
   public ImmutableList<DBEntityLink> getSelectedParentsAsLinks() {
      final ImmutableList.Builder<DBEntityLink> builder = ImmutableList.builder();
      for (final EntityParent parent: _selectedParents.values()) {
         builder.add(new DBEntityLink(parent.getParentEntity().getId(), parent.isInheritAdmins(), parent.isInheritMembers()));
      }
      return builder.build();
   }


   /**
    * UiBinder calls this to build the selected-parents widget, handing it this widget.
    */
   @UiFactory
   @Nonnull
   public EntitySelectedParentsWidget createSelectedParentsWidget() {
      return new EntitySelectedParentsWidget(this);
   }


   private void reloadView(final boolean set) {
      // Sorted by entity name with the localized comparator, null names first; the same sorted
      // list goes to the list widget and the change callback.
      final ImmutableList<EntityParent> selectedParents = Ordering.from(_clientFactory.localizedMessages().localizedComparator()).nullsFirst().onResultOf(
            EntityParent.TO_ENTITY_NAME).immutableSortedCopy(_selectedParents.values());
      _selectedParentsWidget.reloadView(selectedParents, _allowedActions);
      setVisible(_selectedParentsPanel, _selectedParentsWidget.isVisible());
      if (_entityParentChangeCallback != null) {
         _entityParentChangeCallback.reloadView(_childType, selectedParents, set);
      }
      // The select box receives a snapshot copy of the current selected ids.
      _parentSelectBox.updateSelectedParents(ImmutableSet.copyOf(_selectedParents.keySet()));
   }

   public void setParentChangeCallback(@Nonnull final EntityParentChangeCallback entityParentChangeCallback) {
      _entityParentChangeCallback = entityParentChangeCallback;
   }
}
