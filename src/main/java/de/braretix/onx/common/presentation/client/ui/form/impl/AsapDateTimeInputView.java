/*
 * Extends the date-time input with a checkbox that, when ticked, replaces the date with the
 * literal value ASAP and disables the date field; the _asap flag decides what getValue returns.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.user.client.ui.CheckBox;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AsapDateTimeInputView extends DateTimeInputView {

    private boolean _asap = false;

    private final CheckBox _asapBox;

    public AsapDateTimeInputView(final Presenter<String> presenter, final DateTimeFormat df, final String asapLabel) {
        super(presenter, df);

        final CheckBox asapBox = new CheckBox(asapLabel);
        _asapBox = asapBox;
        asapBox.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // Reads the box after the click so _asap follows its new state.
                _asap = Boolean.TRUE.equals(asapBox.getValue());
                _inputWidget.setEnabled(!_asap);
            }
        });

        addToControls(asapBox);
        getAsControls().addStyleName("asap-date-input");
    }

    @Override
    public String getValue() {
        return _asap ? "ASAP" : super.getValue();
    }

    @Override
    public void setValue(final String value) {
        // Only the exact string ASAP sets the flag; any other value unticks the box, enables the
        // field and goes to the date parser, while ASAP leaves the stored date untouched.
        _asap = "ASAP".equals(value);
        _asapBox.setValue(_asap);
        _inputWidget.setEnabled(!_asap);
        if (!_asap) {
            super.setValue(value);
        }
    }
}
