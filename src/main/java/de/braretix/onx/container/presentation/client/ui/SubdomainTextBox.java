/*
 * Text input for a subdomain, shown between an optional prefix label and an optional suffix label;
 * its value is only the text box content. validate accepts a blank value unless setMandatory(true)
 * was called. A non-blank value must have at least three characters and match the pattern. Missing
 * and malformed values throw the same localized message.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.TextBox;

import de.braretix.onx.common.presentation.client.ui.CompositePanelWithValue;
import de.braretix.onx.common.shared.util.StringUtil;

public class SubdomainTextBox extends CompositePanelWithValue<String> implements Validatable {

    /**
     * matches needs the whole string to fit: letters or digits, with single dots or hyphens only
     * between them, so "a-b.c" passes while "a--b", "-ab" and "ab." fail.
     */
    public static final String URL_PATTERN = "[A-Za-z0-9]+([.-]?[A-Za-z0-9])*";
    /**
     * Checked before the pattern, so "ab" fails even though it fits the pattern.
     */
    public static final int MINIMUM_URL_LENGTH = 3;

    private final TextBox _subdomain = new TextBox();
    private final InlineLabel _prefix = new InlineLabel();
    private final InlineLabel _suffix = new InlineLabel();
    private boolean _mandatory = false;

    public SubdomainTextBox() {
        super();
        // Order of adding gives the layout: prefix, text box, suffix.
        add(_prefix);
        add(_subdomain);
        add(_suffix);
    }

    @Override
    public String getValue() {
        return _subdomain.getValue();
    }

    @Override
    protected void setValue(final String oldValue, final String value, final boolean fireEvents) {
        // The box is updated before the base class handles the change, so the box already shows
        // the new text if that call fires events.
        _subdomain.setText(value);
        super.setValue(oldValue, value, fireEvents);
    }

    @Override
    public void validate() throws ValidationException {
        final String value = getValue();
        // A blank value is only an error when the field is mandatory; otherwise it passes without
        // any pattern check.
        if (StringUtil.isBlank(value)) {
            if (_mandatory) {
                throw new ValidationException(
                        I18nMediator.BASIC_CONSTANTS
                                .subdomainMayOnlyContain());
            }
        }
        else if (!isValidUrl(value)) {
            throw new ValidationException(
                    I18nMediator.BASIC_CONSTANTS
                            .subdomainMayOnlyContain());
        }

    }

    private boolean isValidUrl(String url) {
        // A null value fails here instead of reaching matches.
        if (url == null || url.length() < MINIMUM_URL_LENGTH) {
            return false;
        }

        return url.matches(URL_PATTERN);
    }

    public void setMandatory(boolean mandatory) {
        _mandatory = mandatory;
    }

    public void setPrefix(final String prefix) {
        _prefix.setText(prefix);
    }

    public void setSuffix(final String suffix) {
        _suffix.setText(suffix);
    }

}
