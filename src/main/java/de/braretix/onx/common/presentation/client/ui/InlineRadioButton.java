/*
 * Bootstrap radio button that adds the inlineRadioButtonLabel style class in both constructors.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.RadioButton;
import com.google.gwt.uibinder.client.UiConstructor;

import javax.annotation.Nullable;

public class InlineRadioButton extends RadioButton {

    /**
     * UiBinder creates instances through this constructor, so markup must supply the group name
     * attribute.
     */
    @UiConstructor
    public InlineRadioButton(@Nullable final String name) {
        super(name);
        setInlineRadioButtonStyle();
    }

    public InlineRadioButton(@Nullable final String name, @Nullable final String label) {
        super(name, label);
        setInlineRadioButtonStyle();
    }

    private void setInlineRadioButtonStyle() {
        addStyleName("inlineRadioButtonLabel");
    }

}
