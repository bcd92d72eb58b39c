/*
 * An HTML panel that appends added widgets directly to its root element and hands validation to an
 * optional Validatable; with no validator set, validate accepts everything.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

public class UIHtmlPanel extends HTMLPanel implements HasReplacementAddPanel, Validatable {
    private Validatable _validator;

    public UIHtmlPanel() {
        this("");
    }

    public UIHtmlPanel(final String tag, final String html) {
        super(tag, html);
    }

    public UIHtmlPanel(final String html) {
        super(html);
    }

    @Override
    public void add(final Widget w) {
        // Attaches the widget to the panel's own root element, so no placeholder element is needed
        // in the HTML.
        add(w, getElement());
    }

    /**
     * Passes silently when no validator is set; otherwise the validator's ValidationException
     * propagates unchanged.
     */
    public void validate() throws ValidationException {
        if (_validator != null) {
            _validator.validate();
        }
    }

    /**
     * @param validator
     *            The validator to set.
     */
    public void setValidator(final Validatable validator) {
        _validator = validator;
    }

    /**
     * @return Returns the validator.
     */
    public Validatable getValidator() {
        return _validator;
    }
}
