/*
 * A bootstrap dropdown button whose visible trigger is a JCButton drawn with a caret. Size, type,
 * icons, click handlers, loading state, enabled state and visibility are all forwarded to that
 * trigger rather than applied to the dropdown widget. These forwarding methods dereference the
 * trigger, so they only work after createTrigger has assigned it. On unload the widget also strips
 * jQuery handlers from its root element.
 */
package de.braretix.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.DropdownButton;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.BaseIconType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.IconPosition;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.resources.ButtonSize;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;

import de.braretix.onx.common.presentation.client.HasLoadingStateWidget;
import de.braretix.onx.common.presentation.client.ui.DOMHelper;
import de.braretix.onx.common.presentation.client.ui.JCButton;

import javax.annotation.Nullable;

@SuppressWarnings({"NullableProblems"})
public class JucoDropdownButton extends DropdownButton implements HasLoadingStateWidget {
	// The trigger built by createTrigger; every forwarding method reads it, so it must be assigned
	// before any of them is called.
	private JCButton _trigger;

	public JucoDropdownButton() {
	}

	public JucoDropdownButton(@Nullable final String caption) {
		this();
		// The caption goes through setText, which this class leaves as inherited.
		setText(caption);
	}

	/**
	 * Creates the button with caret which acts as trigger of the dropdown.
	 *
	 * @return the widget which will act as trigger
	 */
	@Override
	protected IconAnchor createTrigger() {
		// The instance is kept as well as returned, so the overrides below reach the same button
		// that is shown as the trigger.
		_trigger = new JCButton();
		_trigger.setCaret(true);
		return _trigger;
	}

	@Override
	public void setSize(@Nullable final ButtonSize size) {
		_trigger.setSize(size);
	}

	@Override
	public void setType(@Nullable final ButtonType type) {
		_trigger.setType(type);
	}

	@Override
	public void setIcon(final IconType type) {
		// Routes through setBaseIcon so that both icon setters end on the trigger and share one
		// code path.
		setBaseIcon(type);
	}

	@Override
	public void setBaseIcon(final BaseIconType type) {
		_trigger.setBaseIcon(type);
	}

	@Override
	public HandlerRegistration addClickHandler(final ClickHandler handler) {
		return _trigger.addClickHandler(handler);
	}

	@Override
	public void setIconSize(final IconSize size) {
		_trigger.setIconSize(size);
	}

	@Override
	public void setCustomIconStyle(final String customIconStyle) {
		_trigger.setCustomIconStyle(customIconStyle);
	}

	@Override
	public void setIconPosition(final IconPosition position) {
		_trigger.setIconPosition(position);
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Runs after the superclass unload so the element is already detached when its jQuery
		// handlers are removed.
		DOMHelper.removeJQueryHandlers(this.getElement());
	}

	@Override
	public void setLoading(final boolean loading, final int delayInMs) {
		_trigger.setLoading(loading, delayInMs);
	}

	@Override
	public void setLoading(final boolean loading) {
		_trigger.setLoading(loading);
	}

	// Enables or disables only the trigger button, which is the clickable part of the dropdown.
	public void setEnabled(final boolean enabled) {
		_trigger.setEnabled(enabled);
	}

	@Override
	public void setVisible(final boolean visible) {
		// Only the trigger is shown or hidden; the dropdown's own element keeps its visibility.
		_trigger.setVisible(visible);
	}
}
