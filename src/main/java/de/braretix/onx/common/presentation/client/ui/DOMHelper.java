package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DOMHelper {

	/**
	 * Keeps the measuring container in the layout but invisible and off-screen, so widths can be
	 * read without a visible flash; inline-block lets it shrink to its content width.
	 */
	private static final String MEASURE_PANEL_STYLING = "visibility:hidden;position:absolute;top:-1000px;height: 100px;display:inline-block;";

	/**
	 * Remove jQuery handlers.
	 *
	 * @param element
	 *            The element to remove handlers from
	 */
	public static native void removeJQueryHandlers(final Element element)
	/*-{
		if (typeof $wnd.jQuery != 'undefined') {
			$wnd.jQuery(element).off();
			$wnd.jQuery(element).removeData();
		}
	}-*/;

	/**
	 * Computes the width of the given widget or it's estimated value.
	 * <p>
	 * If the widget is not yet attached to the DOM and/or the widget's width is zero, a clone of the widget will be
	 * temporarily attached to the DOM to allow element's width measurement to be done.
	 * <p>
	 * <b>Note</b>: Using this method on an already attached instance leads to no visual change in an UI.
	 *
	 * @param widget
	 *            The widget to measure.
	 * @return the widget's width if attached to the DOM or its estimated by clone width.
	 */
	public static int computeOrEstimateWidth(final Widget widget) {
		// Zero is taken as "not rendered yet", so a widget that really is zero wide is still
		// measured through the hidden container.
		int width = widget.getElement().getOffsetWidth();
		if (!widget.isAttached() || (width == 0)) {
			final FlowPanel measurePanel = new FlowPanel();
			measurePanel.getElement().setAttribute("style", MEASURE_PANEL_STYLING);
			RootPanel.get().add(measurePanel);
			// A deep clone is measured so the real widget stays where it is; styles that depend on
			// the widget's real parents do not apply to the clone.
			final Element clone = DOM.clone(widget.getElement(), /* deep */true);
			measurePanel.getElement().appendChild(clone);
			width = clone.getOffsetWidth();
			// The container is removed right after reading so nothing stays attached to the page.
			measurePanel.removeFromParent();
		}
		return width;
	}

	/**
	 * Computes the width of the given widget (only rendered in the context of the given parent panels - only required
	 * for Widget's which rely on their parents styling) or it's estimated value.
	 * <p>
	 * If the widget is not yet attached to the DOM and/or the widget's width is zero, the parent context widget will be
	 * added to a hidden measuring container which is temporarily attached to the DOM to allow the width measurement to
	 * be done.
	 *
	 * @param widgetToMeasure
	 *            The widget to measure.
	 * @param parentContextWidget
	 *            The widget which should determine the context for the widget going to be measured.
	 * @param additionalMeasurePanelStyle
	 *            Additional css styles attached to the hidden measuring container.
	 * @return the widget's width if attached to the DOM or its width measured in the hidden container.
	 */
	public static int computeOrEstimateWidth(final Widget widgetToMeasure, final Widget parentContextWidget,
			final String additionalMeasurePanelStyle) {
		int width = widgetToMeasure.getElement().getOffsetWidth();
		if (!widgetToMeasure.isAttached() || (width == 0)) {
			final FlowPanel measurePanel = new FlowPanel();
			measurePanel.addStyleName(additionalMeasurePanelStyle);
			// The context widget itself is moved into the container, not cloned, so it is taken
			// out of any current parent and is detached again when the container is removed.
			measurePanel.add(parentContextWidget);
			// Setting the style attribute replaces the whole inline style, but the class added
			// above stays, which is why extra styling goes in as a class name.
			measurePanel.getElement().setAttribute("style", MEASURE_PANEL_STYLING);
			RootPanel.get().add(measurePanel);
			// Only correct when widgetToMeasure sits inside parentContextWidget; otherwise it is
			// still detached and reads as zero.
			width = widgetToMeasure.getOffsetWidth();
			measurePanel.removeFromParent();
		}
		return width;
	}

}
