/*
 * Lists an entity's selected parents as teaser rows, each followed by its own inline feedback
 * area, so that errors can be shown per parent id. reloadView rebuilds everything from scratch. A
 * row gets a delete click handler from the owning EntityParentSelectWidget only when the allowed
 * actions include modifying a parent of that parent's type. _selectedParents maps each shown
 * parent id to its feedback widget and is what the error methods use; it holds only until the next
 * reload.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySelectedParentTeaserWidget;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Creates a view for a given set of parents. A deletion can be done via a button.
 */
public class EntitySelectedParentsWidget extends Composite {

	@UiTemplate("templates/EntitySelectedParentsWidget.ui.xml")
	interface EntitySelectedParentsWidgetUIBinder extends UiBinder<HTMLPanel, EntitySelectedParentsWidget> {}

	/**
	 * A single binder instance is shared by every widget of this class.
	 */
	private static final EntitySelectedParentsWidgetUIBinder UI_BINDER = GWT.create(EntitySelectedParentsWidgetUIBinder.class);

	@UiField
	FlowPanel _entityRows;

	@UiField(provided = true)
	EntityConstants _entityConstants;

	private final EntityParentSelectWidget _entityParentSelectWidget;

	/**
	 * One entry per displayed parent. If the input repeats a parent id, both rows are shown, but
	 * only the last feedback widget stays in the map.
	 */
	private final Map<EntityId, InlineFeedbackWidget> _selectedParents = new HashMap<>();

	public EntitySelectedParentsWidget(@Nonnull final EntityParentSelectWidget entityParentSelectWidget) {
		this._entityParentSelectWidget = entityParentSelectWidget;
		// Must be assigned before binding, because the template field is marked provided and is
		// read by createAndBindUi.
		_entityConstants = entityParentSelectWidget._entityConstants;
		EntitySelectedParentsWidgetUIBinder uiBinder = UI_BINDER;
		initWidget(uiBinder.createAndBindUi(this));
	}

	/**
	 * Reloads the view of the selected parents.
	 * 
	 * @param selectedParents the selected parents
	 * @param allowedActions actions allowed for this entity
	 */
	public void reloadView(@Nonnull final Iterable<EntityParent> selectedParents, @Nonnull final ImmutableSet<Action> allowedActions) {
		// Clearing both the rows and the map keeps them in step.
		_entityRows.clear();
		_selectedParents.clear();

		for (EntityParent entityParent : selectedParents) {
			// Permission is checked per parent type. If the allowed actions hold only the modify
			// action for type A, a parent of type A gets a delete handler and a parent of type B
			// gets null.
			Action<?> editParentAction = Actions.entityModifyParent(entityParent.getParentEntity().getType());
			boolean mayEditParent = allowedActions.contains(editParentAction);
			final EntityInfo teaser = entityParent.getParentEntity();
			EntitySelectedParentTeaserWidget entityTeaser = new EntitySelectedParentTeaserWidget(
					teaser,
					null,
					mayEditParent ? _entityParentSelectWidget.createDeleteSelectedParentClickHandler(teaser) : null);
			InlineFeedbackWidget inlineFeedbackWidget = new InlineFeedbackWidget();
			_entityRows.add(entityTeaser);
			_entityRows.add(inlineFeedbackWidget);
			_selectedParents.put(teaser.getId(), inlineFeedbackWidget);
		}

		// Hidden when there are no parents. The check uses the map size, so repeated ids count
		// once.
		setVisible(_selectedParents.size() != 0);
	}

	/**
	 * Shows the error message below each of the given entities that is currently displayed.
	 * 
	 * @param entityIds ids of the entities for whom an error occurred
	 * @param message the message to display
	 */
	public void showErrorMessageForEntities(@Nonnull final Set<EntityId> entityIds, @Nonnull final String message) {
		for (EntityId id : entityIds) {
			InlineFeedbackWidget inlineFeedbackWidget = _selectedParents.get(id);
			// Ids that are not currently displayed are ignored without error.
			if (inlineFeedbackWidget != null) {
				inlineFeedbackWidget.setMessage(message);
				inlineFeedbackWidget.show(InlineFeedbackWidget.InlineType.ERROR);
			}
		}
	}

	public void clearErrors() {
		// Only hides the messages; the widgets stay mapped for later errors.
		for (InlineFeedbackWidget inlineFeedbackWidget : _selectedParents.values()) {
			inlineFeedbackWidget.hide();
		}
	}
}
