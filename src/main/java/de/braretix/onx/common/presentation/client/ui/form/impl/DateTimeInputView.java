/*
 * Adapts a TimestampBox holding a Date to a string-valued input, converting both ways with the
 * given DateTimeFormat and notifying the presenter when the user changes the date.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.shared.DateTimeFormat;

import de.braretix.onx.common.presentation.client.ui.TimestampBox;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DateTimeInputView extends AbstractInputView<TimestampBox, String> {

    private final DateTimeFormat _df;

    public DateTimeInputView(final Presenter<String> presenter, final DateTimeFormat df) {
        super(presenter, new TimestampBox());
        _df = df;

        _inputWidget.addValueChangeHandler(new ValueChangeHandler<Date>() {

            @Override
            public void onValueChange(final ValueChangeEvent<Date> event) {
                presenter.valueChanged();
            }
        });
    }

    @Override
    public void setValue(final String value) {
        if (null != value) {
            try {
                // Passes false so a value set from code fires no change event and does not reach
                // presenter.valueChanged; a string the format cannot parse is logged as a warning
                // and the box is left as it was.
                _inputWidget.setValue(_df.parse(value), false);
            } catch (final IllegalArgumentException e) {
                LoggingUtil.warn(this, "illegal dateformat " + value);
            }
        } else {
            _inputWidget.setValue(null, false);
        }
    }

    @Override
    public String getValue() {
        final Date value = _inputWidget.getValue();
        // An empty box maps to null rather than to a formatted string.
        return value != null ? _df.format(value) : null;
    }

}
