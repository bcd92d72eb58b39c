/*
 * Builds a navigation link for one edit-entity tab, using the localized tab name as both its
 * visible text and its tooltip and attaching the given click handler.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.github.gwtbootstrap.client.ui.NavLink;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates a {@link NavLink} for a given {@link EditEntityHistoryTokenTabName}.
 */
@ParametersAreNonnullByDefault
public final class EditEntityLinkCreator {

	private EditEntityLinkCreator() {

	}

	@Nonnull
	private static String getTabTitle(final EditEntityHistoryTokenTabName tab, final EntityConstants entityConstants) {
		// Maps each known tab to its localized label; IMAGE uses the logo label and SETTINGS the
		// modules label.
		switch (tab) {
		case BASE:
			return entityConstants.editEntityTabBaseData();
		case MEMBERS:
			return entityConstants.editEntityTabMember();
		case PRIVACY:
			return entityConstants.editEntityTabPrivacy();
		case IMAGE:
			return entityConstants.editEntityTabLogo();
		case SETTINGS:
			return entityConstants.editEntityTabModules();
		// Any other tab constant gets an empty title instead of an exception.
		default:
			return "";
		}
	}

	@Nonnull
	public static NavLink createLink(final EditEntityHistoryTokenTabName tab, final ClickHandler clickHandler,
			final EntityConstants entityConstants) {
		final String tabTitle = getTabTitle(tab, entityConstants);
		final NavLink link = new NavLink(tabTitle);
		// The same text is reused as the hover title.
		link.setTitle(tabTitle);
		link.addClickHandler(clickHandler);
		return link;
	}

}
