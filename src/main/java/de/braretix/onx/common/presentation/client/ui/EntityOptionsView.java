package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Optional;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.AsyncClickHandler;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The buttons for the entity, e.g. (un)subscribe, edit, create....
 */
@ParametersAreNonnullByDefault
public interface EntityOptionsView extends IsWidget {

	/**
	 * Shared absent values for callers that have no tooltip or no icon.
	 */
	Optional<String> NO_TOOLTIP = Optional.absent();
	Optional<IconType> NO_ICON = Optional.absent();

	/**
	 * Adds an button to change entity or event membership
	 *
	 * @param icon
	 *            the icon
	 * @param title
	 *            the title
	 * @param tooltip
	 *            the tooltip text
	 * @param asyncClickHandler
	 *            the handler called when the option is clicked
	 */
	void addChangeMembershipOption(Optional<IconType> icon, String title, Optional<String> tooltip,
			AsyncClickHandler<Void, Throwable> asyncClickHandler);

	/**
	 * Adds the subscribe button for the given entity.
	 *
	 * @param entity
	 *            the entity
	 */
	void addEntitySubscribeButton(final EntityDetailsPublicData entity);

	/**
	 * sets the current membership label
	 *
	 * @param icon
	 *            the membership icon
	 * @param title
	 *            the membership title
	 */
	void setCurrentEventMembership(@Nullable IconType icon, String title);

	/**
	 * Removes all buttons from the UI (to be reset)
	 */
	void resetButtons();

	/**
	 * Add a button (like anchor button)
	 *
	 * @param button
	 *            to add to the options bar
	 */
	void addButton(final IsWidget button);

	/**
	 * Add a button group.
	 *
	 * @param buttonGroup
	 *            to add to the options bar
	 */
	void addButtonGroup(final IsWidget buttonGroup);

}
