package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A page made of a header slot and a single content slot.
 */
@ParametersAreNonnullByDefault
public interface JustBasePage extends IsWidget {

		/**
		 * Set the content view of the page. The content of a page is typically a view.
		 * 
		 * @see de.braretix.onx.common.presentation.client.mvp.View
		 * @param contentWidget
		 */
		void setContent(IsWidget contentWidget);

		/**
		 * Set the header view of the page. typically containing navigation
		 * 
		 * @param headerView
		 */
		void setHeader(IsWidget headerView);

		/**
		 * Gives access to the slot that setContent fills.
		 */
		@Nonnull
		HasOneWidget getContentContainer();

		void addStyleName(String styleName);

		/**
		 * True adds the expanded style to the page; false removes it.
		 */
		void setContentExpanded(boolean expanded);
	}
