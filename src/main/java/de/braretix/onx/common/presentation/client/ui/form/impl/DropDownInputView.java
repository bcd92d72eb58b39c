/*
 * Lists the allowed values of a SelectionInput in a list box, labelling each with its
 * SelectOptionMessage translation when one exists, and reports selection changes to the presenter.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.github.gwtbootstrap.client.ui.ListBox;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;

import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;

import java.util.Map;

import javax.annotation.Nonnull;

public class DropDownInputView extends AbstractInputView<ListBox, String> {

    public DropDownInputView(@Nonnull final Presenter<String> presenter, @Nonnull final SelectionInput input,
        @Nonnull final Map<String, SelectOptionMessage> valueTranslations) {
        super(presenter, new ListBox());
        // The leading empty item lets the user choose no value at all.
        _inputWidget.addItem("", ""); // empty value
        for (final String value : input.getValues()) {
            // A value without a translation is shown as itself, so value A with no map entry
            // becomes an item labelled A with value A.
            final String translation =
                (null != valueTranslations.get(value)) ? valueTranslations.get(value).name(value) : value;
            _inputWidget.addItem(translation, value);
        }

        _inputWidget.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(final ChangeEvent event) {
                presenter.valueChanged();
            }
        });
    }

    @Override
    public void setValue(final String value) {
        _inputWidget.setSelectedValue(value);
    }

    @Override
    public String getValue() {
        return _inputWidget.getValue();
    }
}
