package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityBadge;

import javax.annotation.Nonnull;

/**
 * An EntityBadgeWithPictureWidget is a BadgeWidget for an Entity. It shows the entity logo and the normal details.
 */
public class EntityBadgeWithPictureWidget extends EntityBadgeWidget<EntityBadge> {

	/**
	 * Constructs the EntityBadgeWithPictureWidget
	 *
	 * @param entity
	 *            The Entity, which is shown in the badge
	 * @param first
	 *            whether the badge is the first one
	 * @param last
	 *            whether the badge is the last one
	 */
	public EntityBadgeWithPictureWidget(@Nonnull final EntityBadge entity, final boolean first,
			final boolean last) {
		super(entity, first, last);
		addPicture();
		addNormalDetails();
	}

	/**
	 * adds the entity logo
	 */
	private void addPicture() {
		final AnchorPanel ap = new AnchorPanel();
		// The logo is not a link itself, since the surrounding panel already links; without this a
		// link would sit inside a link.
		final Widget logo = EntityLogoCreator.DEFAULT.create(_badge, /* linking */false);
		// A missing logo still leaves an empty linked panel as the image, so the layout keeps its
		// image slot.
		if (logo != null) {
			ap.add(logo);
		}
		// Same overview target as the calendar variant.
		ap.setTargetHistoryToken(EntityOverviewHandler.token(_badge.getId()));
		setImage(ap);
	}

}
