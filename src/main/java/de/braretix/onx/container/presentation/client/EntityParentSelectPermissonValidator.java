/*
 * Checks an entity picked in a type-ahead selector against the permission to select it as the
 * parent for a given entity type. The action and the localized constants are both resolved once in
 * the constructor and reused by every validate call.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.ValidationException;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.container.presentation.client.ui.EntitySelectWidget;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;

import javax.annotation.Nonnull;

public class EntityParentSelectPermissonValidator implements EntitySelectWidget.EntityTypeAheadSelectValidator {
	private final EntityConstants _entityConstants;
	private final Action _action;

	public EntityParentSelectPermissonValidator(@Nonnull final EntityType type) {
		_action = Actions.entitySelectParent(type);
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(type);
	}

	@Override
	public void validate(final EntitySuggest selectedItem) throws ValidationException {
		// The selection passes only if its getMay() collection contains the action built for the
		// type; otherwise a ValidationException carries the localized message.
		if (!selectedItem.getMay().contains(_action)) {
			throw new ValidationException(_entityConstants.assignedTypeNotAllowed());
		}
	}
}
