/*
 * Adapts a GWT value box plus error and info labels inside a caller-supplied container to the
 * input contract. Key-up and DOM change events on the box both run callChangeHandlers, which first
 * clears any error and then passes the current value to each registered handler in registration
 * order. The _hasError flag is set by error and cleared by clearErrors, and lets setVisible
 * restore the error label only while an error is active.
 */
package de.braretix.onx.common.presentation.client.ui.input;

import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ValueBoxBase;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.util.StringUtil;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ValueInputImpl<T> implements ValueInputWithInfo<T> {
	private final IsWidget _container;
	private final Label _errorLabel;
	private final Label _infoLabel;
	private final ValueBoxBase<T> _input;
	/**
	 * Handlers are kept in registration order. A handler added twice is called twice per event,
	 * and each removal drops only the first matching entry.
	 */
	private final List<ValueChangeHandler<T>> _changeHanders = Lists.newArrayList();
	private boolean _hasError;

	public ValueInputImpl(final IsWidget container, final ValueBoxBase<T> input, final Label errorLabel, final Label infoLabel) {
		_container = container;
		_input = input;
		_errorLabel = errorLabel;
		_infoLabel = infoLabel;
		// Both key-up and change are wired, so handlers see the value while the user types. They
		// see it again when the change event fires as the box loses focus after an edit.
		input.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				callChangeHandlers();
			}
		});
		input.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(final ChangeEvent event) {
				callChangeHandlers();
			}
		});
	}

	private void callChangeHandlers() {
		// Clearing first means any edit hides an error set by error() until validation sets a new
		// one.
		clearErrors();
		for (final ValueChangeHandler<T> handler : _changeHanders) {
			// get() is re-read for each handler, so a handler that calls set() changes what later
			// handlers receive.
			handler.onSelect(get());
		}
	}

	@Override
	public T get() {
		return _input.getValue();
	}

	@Override
	public void set(final T value) {
		_input.setValue(value);
	}

	@Override
	public void error(final String msg) {
		_errorLabel.setText(msg);
		_errorLabel.setVisible(true);
		_input.setStyleName("error", true);
		_hasError = true;
	}

	@Override
	public void clearErrors() {
		_errorLabel.setVisible(false);
		_input.setStyleName("error", false);
		_hasError = false;
	}

	@Override
	public void setFocus(final boolean focus) {
		_input.setFocus(focus);
	}

	@Override
	public HandlerRegistration addChangeHandler(final ValueChangeHandler<T> handler) {
		_changeHanders.add(handler);
		return new HandlerRegistration() {
			@Override
			public void removeHandler() {
				_changeHanders.remove(handler);
			}
		};
	}

	@Override
	public void setVisible(final boolean visible) {
		// Only the box and error label are toggled. The container and the info label keep their
		// visibility.
		_input.setVisible(visible);
		// Passing true shows the error label again only while an error is active.
		_errorLabel.setVisible(visible && _hasError);
	}

	@Override
	public Widget asWidget() {
		return _container.asWidget();
	}

	@Override
	public void setEnabled(final boolean enabled) {
		_input.setEnabled(enabled);
	}

	@Override
	public void setInfoText(final String text) {
		// Text that StringUtil.isEmpty accepts hides the info label and leaves its old text in
		// place. Any other text replaces the label's text and shows it.
		if (StringUtil.isEmpty(text)) {
			_infoLabel.setVisible(false);
			return;
		}
		_infoLabel.setText(text);
		_infoLabel.setVisible(true);
	}
}
