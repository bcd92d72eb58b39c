package de.braretix.onx.common.presentation.client.ui;

import de.braretix.onx.container.shared.model.EntityBadge;

import javax.annotation.Nonnull;

/**
 * An EntityBadgeWithCalendarWidget is a BadgeWidget for an Entity. It shows a calendar sheet picture with the start
 * date of the entity and the normal details.
 */
public class EntityBadgeWithCalendarWidget extends EntityBadgeWidget<EntityBadge> {

	/**
	 * Constructs the EntityBadgeWithCalendarWidget
	 *
	 * @param entity
	 *            The Entity, which is shown in the badge
	 * @param first
	 *            whether the badge is the first one
	 * @param last
	 *            whether the badge is the last one
	 */
	public EntityBadgeWithCalendarWidget(@Nonnull final EntityBadge entity, final boolean first,
			final boolean last) {
		super(entity, first, last);
		// The image is set before the details so the badge is complete once the constructor
		// returns; the base class must be fully set up first.
		addCalendarPicture();
		addNormalDetails();
	}

}
