/*
 * Wraps a labelled checkbox as a string-valued input whose values are true or false, with the
 * delete icon hidden.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.github.gwtbootstrap.client.ui.CheckBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import javax.annotation.Nonnull;

public class BooleanInputView extends AbstractInputView<CheckBox, String> {

    public BooleanInputView(@Nonnull final Presenter<String> presenter, @Nonnull final String label) {
        super(presenter, new CheckBox(label));

        _inputWidget.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                presenter.valueChanged();
            }
        });

        setDeleteSignVisible(false);
    }

    @Override
    public String getValue() {
        return _inputWidget.getValue().toString();
    }

    @Override
    public void setValue(final String value) {
        // Boolean.valueOf ignores case and yields false for null or any other text, so yes becomes
        // an unticked box.
        _inputWidget.setValue(Boolean.valueOf(value));
    }
}
