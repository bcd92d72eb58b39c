package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Hover overlay showing label and value pairs for a search result badge.
 */
@ParametersAreNonnullByDefault
public interface SearchBadgeOverlayView extends IsWidget
{

	void add( final String fieldname, final SafeHtml value );

	void add( final String fieldname, final Widget value );

	/**
	 * Shows the overlay above relativeTo, but only if no overlay is visible and data was added.
	 */
	void show( final Widget relativeTo, final Widget visibleParent );

	/**
	 * Shows/Hides the overlay depending on {@link #show(Widget, Widget)}, if the user hovers the relativeTo Widget
	 * for more then {@link SearchBadgeOverlayViewImpl#OPEN_DELAY}ms. The overlay auto closes, if the
	 * user move the mouse out of the triggering widget for more then {@link SearchBadgeOverlayViewImpl#CLOSE_DELAY}ms.
	 * @param relativeTo Triggering widget. The event listener for {@link MouseOverEvent} and
	 *            {@link MouseOutEvent} is added to this widget.
	 * @param visibleParent The visible parent of <code>relativeTo</code>. This is used by the default
	 *            positioning logic.
	 */
	void applyDelayedOpenHandler( final Widget relativeTo, final Widget visibleParent );
}
