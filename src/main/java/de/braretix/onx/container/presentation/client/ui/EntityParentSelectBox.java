/*
 * A GWT widget for choosing a parent entity in two ways: a type-ahead suggest box and a list box
 * of choices that drive an overlay presenter. The suggest box searches only the allowed parent
 * types and only non-archived entities. `init` must run after construction; it builds the
 * presenter, the choice list and the suggest box. Each list box item maps by index onto
 * `_parentListChoices`, and both a list box change and `updateSelectedParents` dispatch to the
 * current choice. Picking a suggestion validates it, loads its `EntityInfo` asynchronously and
 * passes it to the callback.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget.InlineType;
import de.braretix.onx.common.presentation.client.ui.JCSuggestBox;
import de.braretix.onx.common.presentation.client.ui.TextBoxWithDescription;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.presenter.ParentEntityListSuggestionPresenter;
import de.braretix.onx.container.presentation.client.ui.EntitySelectWidget.EntityTypeAheadSelectValidator;
import de.braretix.onx.container.presentation.client.ui.ParentEntityListSuggestionView.ParentSelectedCallback;
import de.braretix.onx.container.presentation.client.ui.ParentEntityListSuggestionView.Presenter;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.client.EntitySolrSuggestOracle;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityParentSelectBox extends Composite {

	/**
	 * Always the first choice, and also the fallback when the list box has no selection. Choosing
	 * it tells the presenter there is no selection, and it ignores changes to the selected
	 * parents.
	 */
	private static final ParentListChoice NONE_PARENT_LIST_CHOICE = new ParentListChoice() {
		@Override
		public void onSelectChoice(final ParentEntityListSuggestionView.Presenter presenter) {
			if (presenter != null) {
				presenter.onNoSelection();
			}
		}

		@Override
		public void onSelectParent(final Presenter presenter) {
			// parent changed, do nothing
		}

		@Override
		public String choiceText(final EntityConstants entityConstants) {
			return entityConstants.parentChooseFromList();
		}
	};

	@UiTemplate("templates/EntityParentSelectBox.ui.xml")
	interface ParentSelectBoxUIBinder extends UiBinder<HTMLPanel, EntityParentSelectBox> {
	}

	/**
	 * One entry of the list box. `onSelectChoice` runs when the user picks this entry,
	 * `onSelectParent` runs when the selected parents change while it is current, and `choiceText`
	 * gives the item label.
	 */
	private interface ParentListChoice {
		void onSelectChoice(@Nullable Presenter presenter);

		void onSelectParent(@Nullable Presenter presenter);

		@Nonnull
		String choiceText(@Nonnull EntityConstants entityConstants);
	}

	private static final ParentSelectBoxUIBinder UI_BINDER = GWT.create(ParentSelectBoxUIBinder.class);

	/**
	 * Created eagerly so that `init` can set its description before wrapping it in the suggest
	 * box.
	 */
	private final TextBoxWithDescription _suggestTextBoxWidget = new TextBoxWithDescription();

	@UiField
	FlowPanel _suggestBoxPanel;
	@UiField
	InlineFeedbackWidget _inlineFeedbackWidget;
	@UiField
	ListBox _entityTypeListBox;
	@UiField
	SimplePanel _parentListSelectionContainer;
	private EntitySolrSuggestOracle _entitySolrSuggestOracle;
	private EntityTypeAheadSelectValidator _validator;
	private JCSuggestBox _suggestBox;
	/**
	 * May be set before or after `init`; it is stored so `init` can apply it once the suggest box
	 * exists.
	 */
	private String _additionalSuggestionDisplayStyleName;
	private Presenter _entityListOverlayPresenter;

	/**
	 * Ids of the parents chosen so far. The suggest choice reads this field at call time, so each
	 * `updateSelectedParents` call affects the next suggestion request.
	 */
	private ImmutableSet<EntityId> _selectedParentIds = ImmutableSet.of();
	/**
	 * Empty until `init`. The order is the same as the list box items, which `currentSelection`
	 * relies on.
	 */
	private ImmutableList<ParentListChoice> _parentListChoices = ImmutableList.of();

	public EntityParentSelectBox() {
		// Binding must come first so the `@UiField` widgets exist before the feedback widget is
		// hidden.
		initWidget(UI_BINDER.createAndBindUi(this));
		_inlineFeedbackWidget.hide();
	}

	/**
	 * This widgets can select from a <em>list</em> of entity types.
	 */
	public void init(final @Nullable EntityId entityId,
					 final @Nonnull EntityType childType,
					 final @Nullable EntityTypeAheadSelectValidator validator,
					 final @Nonnull ParentEntityListSuggestionView.ParentSelectedCallback parentSelectedCallback,
					 final @Nonnull EntityClientFactory clientFactory,
					 final @Nonnull ImmutableSet<EntityType> allowedParentTypes) {
		_validator = validator;

		// Labels are type-specific only when exactly one parent type is allowed; otherwise generic
		// constants are used.
		final EntityConstants entitConstants = entityConstantsForSet(allowedParentTypes);

		// The presenter renders its list into `_parentListSelectionContainer`.
		_entityListOverlayPresenter = new ParentEntityListSuggestionPresenter(clientFactory, parentSelectedCallback, _parentListSelectionContainer);

		_parentListChoices = createChoices(entityId, childType, allowedParentTypes);

		// A size of 1 means only the NONE choice exists, so the list box is hidden. Items are
		// inserted at increasing indexes, so item i in the list box is choice i in
		// `_parentListChoices`.
		if (_parentListChoices.size() > 1) {
			int i = 0;
			for (final ParentListChoice choice : _parentListChoices) {
				_entityTypeListBox.insertItem(choice.choiceText(entitConstants), i++);
			}
		} else {
			_entityTypeListBox.setVisible(false);
		}

		// With no allowed types the suggest box is never created and `_suggestBox` stays null,
		// which `setAdditionalSuggestionDisplayStyleName` checks for.
		if (allowedParentTypes.isEmpty()) {
			_suggestBoxPanel.setVisible(false);
		} else {
			_entitySolrSuggestOracle = new EntitySolrSuggestOracle(allowedParentTypes, _validator);
			_entitySolrSuggestOracle.setAdditionalFilter(ImmutableSet.of(ArchiveSubFilter.NON_ARCHIVED));
			_suggestTextBoxWidget.setDescriptionText(entitConstants.nameOfSuperordinateEntity());
			_suggestBox = new JCSuggestBox(_entitySolrSuggestOracle, _suggestTextBoxWidget, "entity-parent-select");
			_suggestBox.setStyleName("gwt-TextBox");
			// Applies a style name that was stored before `init` ran.
			if (!StringUtil.isEmpty(_additionalSuggestionDisplayStyleName)) {
				_suggestBox.setSuggestPopupStyleName(_additionalSuggestionDisplayStyleName, true);
			}
			_suggestBox.addSelectionHandler(new EntitySelectionHandler(parentSelectedCallback));
			_suggestBoxPanel.add(_suggestBox);
		}
	}

	public void setAdditionalSuggestionDisplayStyleName(final @Nonnull String additionalSuggestionDisplayStyleName) {
		_additionalSuggestionDisplayStyleName = additionalSuggestionDisplayStyleName;
		// Before `init`, or when no suggest box was built, the name is only stored.
		if (_suggestBox != null) {
			_suggestBox.setSuggestPopupStyleName(_additionalSuggestionDisplayStyleName, true);
		}
	}

	@Nonnull
	private ImmutableList<ParentListChoice> createChoices(
			@Nullable final EntityId entityId,
			@Nonnull final EntityType childType,
			@Nonnull final Set<EntityType> allowedParentTypes) {
		// The child type's configuration decides which parent types get list choices and which get
		// suggestions; both are narrowed to `allowedParentTypes`.
		final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(childType);
		// Every type that is both visible for parent assignment and allowed becomes one fixed type
		// filter choice. The order follows this intersection's iteration.
		final Set<EntityType> superordinateListTypes = Sets.intersection(config.getVisibleParentAssignmentTypes(), allowedParentTypes);
		final Builder<ParentListChoice> result = ImmutableList.builder();
		result.add(NONE_PARENT_LIST_CHOICE);

		// Copied into an immutable set so the value captured by the choice below is fixed.
		final ImmutableSet<EntityType> suggestTypes = ImmutableSet.copyOf(Sets.intersection(config.getSuggestParentsForTypes(), allowedParentTypes));
		if (!suggestTypes.isEmpty()) {
			// When present, this choice sits at index 1, right after NONE. Its suggestions depend
			// on `_selectedParentIds`, so it reruns whenever the parents change.
			result.add(new ParentListChoice() {
				@Override
				public void onSelectChoice(final ParentEntityListSuggestionView.Presenter presenter) {
					if (presenter != null) {
						presenter.onSuggestionSelected(entityId, suggestTypes, _selectedParentIds);
					}
				}

				@Override
				public void onSelectParent(final Presenter presenter) {
					if (presenter != null) {
						// Reruns the suggestion request with the current `_selectedParentIds`.
						onSelectChoice(presenter);
					}
				}

				@Override
				public String choiceText(final EntityConstants entityConstants) {
					return entityConstantsForSet(suggestTypes).parentSuggest();
				}
			});
		}

		// For example, visible types {A, B} intersected with allowed {B, C} gives a single choice
		// that filters the list to B.
		for (final EntityType type : superordinateListTypes) {
			result.add(new ParentListChoice() {
				@Override
				public void onSelectChoice(final Presenter presenter) {
					if (presenter != null) {
						presenter.onTypeFilterChanged(type);
					}
				}

				@Override
				public void onSelectParent(final Presenter presenter) {
					// a fixed type filter does not depend on the selected parents
				}

				@Override
				public String choiceText(final EntityConstants entityConstants) {
					return I18nMediator.getEntityConstantsByEntityType(type).listOfEntities(type);
				}
			});
		}

		return result.build();
	}

	@Nonnull
	private static EntityConstants entityConstantsForSet(final @Nonnull Set<EntityType> entityTypes) {
		// {A} yields A's constants. An empty set or {A, B} passes null, which asks for the generic
		// constants.
		final EntityType entityType = entityTypes.size() == 1 ? Iterables.getOnlyElement(entityTypes) : null;
		return I18nMediator.getEntityConstantsByEntityType(entityType);
	}

	/**
	 * @return true if this widget has content (= displays a suggestion field or list)
	 */
	public boolean contentVisible() {
		// The list box is hidden when it has only one choice, and the suggest panel is hidden when
		// no parent types are allowed; if both are hidden the widget shows nothing.
		return _suggestBoxPanel.isVisible() || _entityTypeListBox.isVisible();
	}

	public void displayErrorMessage(final @Nonnull String message) {
		_inlineFeedbackWidget.setMessage(message);
		_inlineFeedbackWidget.show(InlineType.ERROR);
	}

	public void clearError() {
		_inlineFeedbackWidget.hide();
	}

	/**
	 * Handles a pick from the suggest box. The actual parent is only reported after its full info
	 * has loaded.
	 */
	private class EntitySelectionHandler implements SelectionHandler<Suggestion> {
		private final ParentSelectedCallback _parentSelectedCallback;

		public EntitySelectionHandler(final ParentSelectedCallback parentSelectedCallback) {
			_parentSelectedCallback = parentSelectedCallback;
		}

		@Override
		public void onSelection(final SelectionEvent<Suggestion> event) {
			// The dialog is hidden on every exit: validation failure, load success and load
			// failure.
			final LoadingDialog loadingDialog = new LoadingDialog();
			loadingDialog.center();
			// Clears the typed text so the box is empty for the next search.
			_suggestBox.setValue("");
			@SuppressWarnings("unchecked")
			final DataSuggestion<EntitySuggest> typeAheadSelectedEntity = (DataSuggestion<EntitySuggest>) event.getSelectedItem();
			final EntitySuggest suggest = typeAheadSelectedEntity.getData();
			// Without a validator every suggestion is accepted. Any earlier error is cleared first
			// so a stale message does not remain after a valid pick.
			if (_validator != null) {
				clearError();
				try {
					_validator.validate(suggest);
				} catch (final ValidationException e) {
					displayErrorMessage(e.getMessage());
					loadingDialog.hide();
					return;
				}
			}

			// Loads the full entity by id. A null result ends without notifying the callback.
			EntityMediator.getInstance().getInfoById(suggest.getId(), new ErrorHandlingAsyncCallback<EntityInfo>() {
				@Override
				public void handleSuccess(final EntityInfo result) {
					loadingDialog.hide();
					if (result != null) {
						_parentSelectedCallback.onEntitySelected(result);
					}
				}

				@Override
				public void handleFailure(final Throwable cause) {
					loadingDialog.hide();
					// Hides the dialog before delegating to the base error handling.
					super.handleFailure(cause);
				}
			});
		}
	}

	/**
	 * Triggered by the list box; passes the newly selected choice to the presenter.
	 */
	@UiHandler("_entityTypeListBox")
	public void onChange(final @Nonnull ChangeEvent event) {
		// it is very likely that the selection has changed
		currentSelection().onSelectChoice(_entityListOverlayPresenter);
	}

	@Nonnull
	private ParentListChoice currentSelection() {
		// `getSelectedIndex` returns -1 when nothing is selected, which falls back to the NONE
		// choice.
		final int selectedIndex = _entityTypeListBox.getSelectedIndex();
		return selectedIndex >= 0 ? _parentListChoices.get(selectedIndex) : NONE_PARENT_LIST_CHOICE;
	}

	/**
	 * Stores the new parent set before dispatching, because the suggest choice reads
	 * `_selectedParentIds` during `onSelectParent`. Type filter and NONE choices ignore this call.
	 */
	public void updateSelectedParents(final @Nonnull ImmutableSet<EntityId> selectedParents) {
		_selectedParentIds = selectedParents;
		// the parent (list) may have changed
		currentSelection().onSelectParent(_entityListOverlayPresenter);
	}
}
