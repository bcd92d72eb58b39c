/*
 * Extends the length-limited text area with an optional Label showing the remaining-characters
 * message, refreshed after construction, setText, each change check and setMaxLength.
 */
package com.ellebex.toro.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.Label;

public class RemainingTextAreaWidget extends TextAreaWidget {

    private final Label _label;

    public RemainingTextAreaWidget(final int maxLength, final Label label) {
        super(maxLength);
        _label = label;
        updateLabel();
    }

    public RemainingTextAreaWidget(final int w, final int h, final int maxLength, final Label label) {
        super(w, h, maxLength);
        _label = label;
        updateLabel();
    }

    @Override
    public void setText(final String s) {
        super.setText(s);
        updateLabel();
    }

    @Override
    public void onChange() {
        super.onChange();
        updateLabel();
    }

    private void updateLabel() {
        // Besides allowing no label, the check matters because the super constructor calls the
        // overridden setMaxLength, which reaches here before _label is assigned.
        if (_label != null) {
            _label.setText(I18nMediator.BASIC_MESSAGES.remaining(this.getText().length(), getMaxLength()));
        }
    }

    @Override
    public void setMaxLength(final int maxLength) {
        super.setMaxLength(maxLength);
        onChange();
    }

    public Label getLabel() {
        return _label;
    }
}
