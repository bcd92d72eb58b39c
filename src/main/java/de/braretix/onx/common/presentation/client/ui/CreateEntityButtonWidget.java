package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.NavWidget;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.FocusPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopup;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A menu item that shows a dropdown from which the user can select the type of entity to be created.
 */
@ParametersAreNonnullByDefault
public class CreateEntityButtonWidget extends FocusPanel {

	/**
	 * The popup hides itself on outside clicks; the button element is registered below as a
	 * partner so clicking it toggles instead of closing and reopening.
	 */
	private final JCPopupPanel _popupMenu = new JCPopupPanel(/* autohide */true);
	private final ClientFactory _clientFactory;
	private final EntityId _defaultEntityId;

	/**
	 * Creates a new {@link CreateEntityButtonWidget}.
	 *
	 * @param typesForMenuItems
	 *            the types for the menu items in the popup menu. Must not be empty.
	 * @param defaultEntityId
	 *            the default entity
	 * @param clientFactory
	 *            the clientfactory
	 */
	public CreateEntityButtonWidget(final ImmutableSet<EntityType> typesForMenuItems,
			@Nullable final EntityId defaultEntityId, final ClientFactory clientFactory) {
		// Fields are assigned before the menu is built, because createMenuItems reads
		// _clientFactory.
		_clientFactory = clientFactory;
		_defaultEntityId = defaultEntityId;

		/* icon and title of the button */
		add(new Icon(IconType.PLUS));
		setTitle(clientFactory.localizedMessages().basicConstants().createItem());

		/* automatically hide the popup menu when something outside it is clicked */
		_popupMenu.addAutoHidePartner(getElement());

		/* fill popup menu with entries */
		final NavList menuItems = createMenuItems(typesForMenuItems);

		/* register correct click-handler on the element - it is either directly create or shows the popup menu */
		if (typesForMenuItems.size() == 1) {
			// With exactly one type there is no menu; a click creates that type directly. An empty
			// set falls into the else branch and shows an empty menu.
			final EntityType entityType = typesForMenuItems.iterator().next();
			addClickHandler(e -> handleMenuItemClick(entityType));
		} else {
			// Toggles the menu positioned relative to this button; the menu items are built once
			// and reused for every toggle.
			addClickHandler(e -> ShowPopupUtils.toggleRelativeTo(_popupMenu, menuItems, CreateEntityButtonWidget.this));
		}
	}

	/**
	 * Handles the click to a menu item by creating a new entity.
	 *
	 * @param type
	 *            the type of entity to create
	 */
	private void handleMenuItemClick(final EntityType type) {
		// Hidden first so the menu does not stay open behind the create popup; harmless when it
		// was never shown.
		_popupMenu.hide();
		// The default entity is not passed here; null is always given as the third argument.
		EntityCreatePopup.show(_clientFactory, type, null, "left_menu");
	}

	/**
	 * Creates the menu items for the popup menu
	 *
	 * @param typesForMenuItems
	 *            the types for the menu items
	 * @return the menu items as nav-list
	 */
	@Nonnull
	private NavList createMenuItems(final ImmutableSet<EntityType> typesForMenuItems) {
		final NavList contents = new NavList();
		for (final EntityType type : typesForMenuItems) {
			final NavWidget navWidget = new NavWidget();
			final String typeName = _clientFactory.localizedMessages().entityConstants(type).createEntityOfType(type);
			navWidget.setTitle(typeName);
			navWidget.setText(typeName);
			navWidget.addClickHandler(e -> handleMenuItemClick(type));
			contents.add(navWidget);
		}
		return contents;
	}

}
