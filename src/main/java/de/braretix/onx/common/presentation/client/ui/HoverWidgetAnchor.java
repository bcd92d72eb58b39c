/*
 * Anchor showing one main widget followed by a panel of extra widgets such as an icon, all inside
 * an AnchorPanel that navigates to a history token. The main widget lives in a SimplePanel and is
 * replaced through setWidget. Every HasWidgets method delegates to the extra panel only, so add,
 * remove, clear and iteration never touch the main widget. The three CSS class names give styles a
 * hook for each part.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.SpanPanel;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.components.presentation.client.ui.AnchorPanel;

import java.util.Iterator;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Anchor that shows a widget together with a panel of further widgets, e.g. an icon.
 */
@ParametersAreNonnullByDefault
public class HoverWidgetAnchor
extends Composite
implements HasWidgets.ForIsWidget {

	private final SpanPanel _panel= new SpanPanel();
	private final SimplePanel _widgetPanel= new SimplePanel();
	private final AnchorPanel _anchor= new AnchorPanel();

	public HoverWidgetAnchor() {
		super();

		_anchor.addStyleName("hover-image-anchor");
		_widgetPanel.addStyleName("hover-image-anchor-widget");
		_panel.addStyleName("hover-image-anchor-panel");

		// Adding order puts the main widget before the extra panel inside the anchor.
		_anchor.add(_widgetPanel);
		_anchor.add(_panel);

		initWidget(_anchor);
	}

	public void setIcon(final IconType iconType) {
		// Clearing first makes the icon replace every extra widget, including ones added through
		// add.
		clear();
		final Icon icon= new Icon(iconType);
		icon.addStyleName("hover-image-anchor-icon");

		add(icon);
	}

	public void setWidget(final IsWidget widget) {
		// Clearing first keeps at most one main widget.
		_widgetPanel.clear();
		_widgetPanel.add(widget);
	}

	@Override
	public void add(final Widget w) {
		_panel.add(w);
	}

	@Override
	public void clear() {
		// Empties only the extra panel; the widget set by setWidget stays.
		_panel.clear();
	}

	@Override
	public Iterator<Widget> iterator() {
		return _panel.iterator();
	}

	@Override
	public boolean remove(final Widget w) {
		return _panel.remove(w);
	}

	@Override
	public void add(final IsWidget w) {
		_panel.add(w);
	}

	@Override
	public boolean remove(final IsWidget w) {
		return _panel.remove(w);
	}

	public void setTargetHistoryToken(final String token) {
		_anchor.setTargetHistoryToken(token);
	}

}
