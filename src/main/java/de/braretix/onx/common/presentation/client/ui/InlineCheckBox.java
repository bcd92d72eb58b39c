/*
 * Bootstrap check box that adds the inlineCheckBoxLabel style class in each constructor, so every
 * instance carries it.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.CheckBox;

import javax.annotation.Nullable;

public class InlineCheckBox extends CheckBox {

    public InlineCheckBox() {
        super();
        setInlineCheckBoxStyle();
    }

    public InlineCheckBox(@Nullable final String label) {
        super(label);
        setInlineCheckBoxStyle();
    }

    private void setInlineCheckBoxStyle() {
        addStyleName("inlineCheckBoxLabel");
    }
}
