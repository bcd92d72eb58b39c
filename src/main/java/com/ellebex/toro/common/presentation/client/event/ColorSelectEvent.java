package com.ellebex.toro.common.presentation.client.event;

import com.ellebex.toro.common.shared.model.Color;
import com.google.gwt.event.shared.GwtEvent;

public class ColorSelectEvent extends GwtEvent<ColorSelectHandler>
{

	/**
	 * One Type shared by all instances; handlers register and are found under this key.
	 */
	private final static Type<ColorSelectHandler> TYPE = new Type<ColorSelectHandler>();

	private final Color _color;

	/**
	 * Protected so events are normally created through fire.
	 */
	protected ColorSelectEvent(final Color color)
	{
		_color = color;
	}

	@Override
	public Type<ColorSelectHandler> getAssociatedType()
	{
		return TYPE;
	}

	@Override
	protected void dispatch(final ColorSelectHandler handler)
	{
		handler.onColorSelection(this);
	}

	/**
	 * Create - and then fire - a ColorSelectEvent on the specified source
	 * 
	 * @param source
	 *          The source of the new event
	 */
	public static void fire(final HasColorSelectHandlers source, final Color value)
	{
		// The event is dispatched synchronously through the source's handler manager.
		final ColorSelectEvent event = new ColorSelectEvent(value);
		source.fireEvent(event);
	}

	/**
	 * Key for registering handlers of this event.
	 */
	public static Type<ColorSelectHandler> getType()
	{
		return TYPE;
	}

	/**
	 * Returns the color that was selected
	 * 
	 * @return the color
	 */
	public Color getColor()
	{
		return _color;
	}
}
