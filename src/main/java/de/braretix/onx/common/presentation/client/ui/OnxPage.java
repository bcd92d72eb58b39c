/*
 * A page layout composite with five panels bound from a UiBinder template, filled either by order
 * or by named slot. add(Widget) fills the slots one after another using the _addPos counter,
 * whereas add(ComponentPosition, IsWidget) targets a named slot and leaves the counter untouched,
 * so mixing the two can put several widgets in one panel. clear empties every panel and resets the
 * counter, and iterator and remove walk all five panels in the same top-left to bottom-right
 * order.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.common.collect.Iterables;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.container.shared.model.ComponentPosition;

import java.util.Iterator;

import javax.annotation.Nonnull;

public class OnxPage extends Composite implements HasWidgets
{
	@UiTemplate("templates/OnxPage.ui.xml")
	interface OnxPageUIBinder extends UiBinder<HTMLPanel, OnxPage>
	{
	}

	private static final OnxPage.OnxPageUIBinder UI_BINDER = GWT.create(OnxPageUIBinder.class);

	@UiField
	Panel _center;

	@UiField
	Panel _topLeft;

	@UiField
	Panel _topRight;

	@UiField
	Panel _bottomLeft;

	@UiField
	Panel _bottomRight;

	// slot filled by the next add(Widget): top left, top right, center, bottom left, bottom right
	private int _addPos = 1;

	public OnxPage()
	{
		initWidget(UI_BINDER.createAndBindUi(this));
	}

	public @Nonnull Panel getCenter()
	{
		return _center;
	}

	public @Nonnull Panel getBottomLeft()
	{
		return _bottomLeft;
	}

	public @Nonnull Panel getBottomRight()
	{
		return _bottomRight;
	}

	public @Nonnull Panel getTopLeft()
	{
		return _topLeft;
	}

	public @Nonnull Panel getTopRight()
	{
		return _topRight;
	}

	@Override
	public void add(final Widget w)
	{
		switch (_addPos)
		{
		case 1:
			_topLeft.add(w);
			break;
		case 2:
			_topRight.add(w);
			break;
		case 3:
			_center.add(w);
			break;
		case 4:
			_bottomLeft.add(w);
			break;
		case 5:
			_bottomRight.add(w);
			break;

		}
		// The counter grows even past 5, where no case matches, so a sixth and later call adds
		// nothing until clear resets it to 1.
		_addPos++;
	}

	public void add(final ComponentPosition pos, final IsWidget w)
	{
		switch (pos)
		{
		case TOP_LEFT:
			_topLeft.add(w);
			break;
		case TOP_RIGHT:
			_topRight.add(w);
			break;
		case CENTER:
			_center.add(w);
			break;
		case BOTTOM_LEFT:
			_bottomLeft.add(w);
			break;
		case BOTTOM_RIGHT:
			_bottomRight.add(w);
			break;
		}
	}
	
	@Override
	public void clear()
	{
		_addPos = 1;
		_topLeft.clear();
		_topRight.clear();
		_center.clear();
		_bottomLeft.clear();
		_bottomRight.clear();
	}
	
	@Override
	public Iterator<Widget> iterator()
	{
		// Chains the five panels' widget iterators lazily, in slot order.
		return
				Iterables.concat(
						_topLeft,
						_topRight,
						_center,
						_bottomLeft,
						_bottomRight)
						.iterator();
	}
	
	@Override
	public boolean remove(final Widget w)
	{
		// The || chain stops at the first panel that reports removing w, so the panels after it
		// are not tried.
		return 
				_topLeft.remove(w) ||
				_topRight.remove(w) ||
				_center.remove(w) ||
				_bottomLeft.remove(w) ||
				_bottomRight.remove(w);
	}
}
