/*
 * Implements the control group with a UiBinder template: the constructor builds the HTMLPanel and
 * fills the label and message fields that the other methods use. Input controls are appended to
 * that panel, the error state toggles an error style on it, and the mandatory hint is shown or
 * hidden beside the label.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.LabelElement;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.form.ControlGroupView;

public class ControlGroupViewImpl implements ControlGroupView {

    @UiTemplate("templates/ControlGroupView.ui.xml")
    static interface ControlGroupViewUIBinder extends UiBinder<HTMLPanel, ControlGroupViewImpl> {
        // Empty
    }

    private static final ControlGroupViewUIBinder UI_BINDER = GWT.create(ControlGroupViewUIBinder.class);

    /**
     * UiBinder writes these fields during createAndBindUi, so they are not private and stay null
     * until the constructor's binding call.
     */
    @UiField
    LabelElement _label;
    @UiField
    InlineLabel _labelText;
    @UiField
    InlineLabel _mandatoryMessage;

    private final HTMLPanel _controlGroup;

    public ControlGroupViewImpl() {
        _controlGroup = UI_BINDER.createAndBindUi(this);
    }

    @Override
    public void setLabel(final String label) {
        _labelText.setText(label);
    }

    @Override
    public void addControls(final Widget input) {
        _controlGroup.add(input);
    }

    @Override
    public HTMLPanel getControlGroup() {
        return _controlGroup;
    }

    @Override
    public void setInError(final boolean inError) {
        _controlGroup.setStyleName("error", inError);
    }

    @Override
    public void setMandatoryText(final String mandatoryLabel) {
        // Text for which hasText holds sets the message, adds the mandatory class to the label and
        // shows the message; otherwise only the message is hidden.
        if (ClientStringUtil.hasText(mandatoryLabel)) {
            _mandatoryMessage.setText(mandatoryLabel);
            _label.addClassName("mandatory");
            _mandatoryMessage.setVisible(true);
        } else {
            _mandatoryMessage.setVisible(false);
        }
    }
}
