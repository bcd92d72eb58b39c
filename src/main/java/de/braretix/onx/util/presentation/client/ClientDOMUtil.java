package de.braretix.onx.util.presentation.client;

import com.google.common.base.Predicate;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.UIObject;

import javax.annotation.Nonnull;

public final class ClientDOMUtil {

	/**
	 * @param element not null
	 * @return <code>true</code> if the element is visible according to {@link UIObject#isVisible(Element)}
	 *         and the browser reports an offset height or width greater than <code>0</code>,
	 *         <code>false</code> otherwise.
	 */
	public static boolean isVisible(@Nonnull final Element element) {
		// The offset sizes are 0 for elements that are not laid out, such as those under a
		// display:none ancestor. Those elements are excluded even if their own style is visible.
		return UIObject.isVisible(element) &&
			(element.getOffsetHeight() > 0 || element.getOffsetWidth() > 0);
	}

	/**
	 * Same as isVisible(element), but may return <code>true</code>, in case that offsetHeight (or width) are
	 * not computed by the browser.
	 */
	public static final Predicate<Element> IS_VISIBLE = new IsVisible();

	/**
	 * Checks only the element's own visibility, not its offset sizes.
	 */
	private static final class IsVisible implements Predicate<Element> {
		@Override
		public boolean apply(final Element element) {
			return UIObject.isVisible(element);
		}
	}
}
