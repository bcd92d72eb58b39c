package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.github.gwtbootstrap.client.ui.TextBox;

import javax.annotation.Nonnull;

/**
 * The Input Mask for Arithmetic Operations.
 * <p>
 * The View will generates a custom input mask which cannot be configured by the user.
 */
public class ArithmeticOperationInputView extends AbstractInputView<TextBox, String> {

    /**
     * The input is disabled, so the shown value can only come from setValue.
     */
    public ArithmeticOperationInputView(@Nonnull final Presenter<String> presenter) {
        super(presenter, new TextBox());

        _inputWidget.setEnabled(false);
        setDeleteSignVisible(false);
    }

    @Override
    public String getValue() {
        return _inputWidget.getValue();
    }

    @Override
    public void setValue(final String value) {
        _inputWidget.setValue(value);
    }
}
