/*
 * Describes a labelled form group that collects input control widgets, can be flagged as in error
 * and can show a mandatory hint; callers attach the panel from getControlGroup.
 */
package de.braretix.onx.common.presentation.client.ui.form;

import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ControlGroupView {

    void setLabel(@Nonnull String label);

    void addControls(@Nonnull final Widget input);

    void setInError(boolean inError);

    @Nonnull
    HTMLPanel getControlGroup();

    void setMandatoryText(@Nullable String mandatoryLabel);
}
