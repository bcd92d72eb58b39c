/*
 * A composite that shows its child widgets together with a tooltip span built from a UiBinder
 * template. Children added through the HasWidgets methods go into _content. Tooltip text or
 * widgets go into _tooltipInner. The tooltip's placement is a CSS class on _tooltip, chosen from
 * Direction. Each new instance starts out placed at the bottom.
 */
package de.braretix.gwt.user.client.ui;

import com.ellebex.toro.common.presentation.ui.SpanPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

import javax.annotation.Nonnull;

public class JucoTooltip extends Composite implements HasWidgets.ForIsWidget {
	@UiTemplate("templates/JucoTooltip.ui.xml")
	interface JucoTooltipUIBinder extends UiBinder<Widget, JucoTooltip> {}
	
	/**
	 * A single binder is shared by all instances and creates a fresh widget tree on each call.
	 */
	private static final JucoTooltipUIBinder UI_BINDER = GWT.create(JucoTooltipUIBinder.class);
	
	/**
	 * Each constant holds the CSS class that setDirection switches on for _tooltip.
	 */
	public static enum Direction {
		TOP("top"), BOTTOM("bottom"), LEFT("left"), RIGHT("right");
		
		private final String _style;
		
		Direction(@Nonnull final String style) {
			_style = style;
		}
	}
	
	@UiField
	SpanPanel _content;
	@UiField
	SpanPanel _tooltipInner;
	@UiField
	SpanPanel _tooltip;
	
	public JucoTooltip() {
		initWidget(UI_BINDER.createAndBindUi(this));
		// Sets the default placement right after binding, because setDirection needs _tooltip to
		// be bound.
		setDirection(Direction.BOTTOM);
	}
	
	public JucoTooltip(@Nonnull final String text) {
		this();
		setTooltipText(text);
	}
	
	/**
	 * Appends to the tooltip body without removing what is already there; setTooltipContent
	 * replaces it instead.
	 */
	@UiChild
	public void addTooltipContent(@Nonnull final IsWidget widget) {
		_tooltipInner.add(widget);
	}
	
	@UiChild(tagname = "tooltip-content")
	public void setTooltipContent(@Nonnull final IsWidget widget) {
		_tooltipInner.clear();
		_tooltipInner.add(widget);
	}
	
	/**
	 * Replaces any earlier tooltip content with a single inline label.
	 */
	public void setTooltipText(@Nonnull final String text) {
		_tooltipInner.clear();
		_tooltipInner.add(new InlineLabel(text));
	}
	
	/**
	 * Same as setTooltipText.
	 */
	public void setText(@Nonnull final String text) {
		setTooltipText(text);
	}
	
	public void setDirection(@Nonnull final Direction direction) {
		for (final Direction d : Direction.values()) {
			// Switches on the class of the chosen direction and removes the three others. For
			// example, LEFT adds "left" and removes "top", "bottom" and "right", so exactly one
			// placement class remains.
			_tooltip.setStyleName(d._style, d.equals(direction));
		}
	}
	
	/**
	 * Children go into the wrapped content, not into the tooltip.
	 */
	@Override
	public void add(final Widget w) {
		_content.add(w);
	}
	
	@Override
	public void clear() {
		_content.clear();
	}
	
	@Override
	public Iterator<Widget> iterator() {
		return _content.iterator();
	}
	
	@Override
	public boolean remove(final Widget w) {
		return _content.remove(w);
	}
	
	@Override
	public void add(final IsWidget w) {
		_content.add(w);
	}
	
	@Override
	public boolean remove(final IsWidget w) {
		return _content.remove(w);
	}
}
