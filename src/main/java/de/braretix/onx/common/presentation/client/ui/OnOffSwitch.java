/*
 * A clickable two-state switch widget built from a UiBinder template. Each click flips the state
 * through toggle and then reports the new value to the registered callback, while set, setOn and
 * setOff change state silently. The state lives in _on and, once a setter has run, is mirrored by
 * one of the style names "on" or "off".
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class OnOffSwitch extends Composite
{
	public interface ValueChangedCallback
	{
		void onValueChanged(boolean newValue);
	}

	@UiTemplate("templates/OnOffSwitch.ui.xml")
	interface OnOffSwitchUIBinder extends UiBinder<Widget, OnOffSwitch>
	{
	}

	private static final OnOffSwitchUIBinder BINDER =
			GWT.create(OnOffSwitchUIBinder.class);

	private ValueChangedCallback _valueChangedCallback;

	/**
	 * Starts off, yet the constructor adds neither style name until a setter runs.
	 */
	private boolean _on = false;

	public OnOffSwitch()
	{
		initWidget(BINDER.createAndBindUi(this));
		// Composite does not listen for clicks by itself; without sinking ONCLICK the click
		// handler added below would never be called.
		sinkEvents(Event.ONCLICK);
		addHandler(new ClickHandler()
		{
			@Override
			public void onClick(final ClickEvent event)
			{
				toggle();
				// Only user clicks reach the callback; the shown code never notifies it from set,
				// setOn, setOff or toggle.
				if (_valueChangedCallback != null)
					_valueChangedCallback.onValueChanged(isOn());
			}
		}, ClickEvent.getType());
	}

	public boolean isOn()
	{
		return _on;
	}

	public void set(final boolean on)
	{
		if (on)
			setOn();
		else
			setOff();
	}

	public void setOn()
	{
		_on = true;
		removeStyleName("off");
		addStyleName("on");
	}

	public void setOff()
	{
		_on = false;
		removeStyleName("on");
		addStyleName("off");
	}

	public void toggle()
	{
		set(!isOn());
	}

	public void setValueChangedCallback(final ValueChangedCallback callback)
	{
		_valueChangedCallback = callback;

	}

}
