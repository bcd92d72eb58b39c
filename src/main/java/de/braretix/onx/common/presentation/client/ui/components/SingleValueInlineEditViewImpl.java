/*
 * String-valued inline edit view that keeps its value in the inherited input box. setValue and
 * getValue read and write that box directly, and the base view's label is derived from the same
 * value.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.common.base.Strings;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple input box inline edit view {@link SingleValueInlineEditView}
 */
@ParametersAreNonnullByDefault
public class SingleValueInlineEditViewImpl extends AbstractInlineEditView implements SingleValueInlineEditView<String> {

	public SingleValueInlineEditViewImpl(final InlineEditView.Presenter presenter, final boolean showInlineEditButtons) {
		super(presenter, showInlineEditButtons);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValue(final String value) {
		// The false flag follows GWT's setValue(value, fireEvents) convention, so setting a value
		// in code raises no value-change event.
		_inputBox.setValue(value, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getValue() {
		return _inputBox.getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getCurrentLabel() {
		// A null value turns into an empty label, never null.
		return Strings.nullToEmpty(getValue());
	}
}
