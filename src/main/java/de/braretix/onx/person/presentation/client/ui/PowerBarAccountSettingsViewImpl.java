/*
 * Offers two radio buttons that choose whether the power bar is used, and reports every change to
 * the presenter. A change can come from a click or from a call to setPowerBarSetting.
 * getPowerBarSetting reads the value from the enabled button only.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.RadioButton;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View for the power bar accounts settings.
 */
@ParametersAreNonnullByDefault
public class PowerBarAccountSettingsViewImpl extends Composite implements PowerBarAccountSettingsView {
    @UiTemplate("templates/PowerBarAccountSettingsView.ui.xml")
    interface PowerBarAccountSettingsViewImplUIBinder extends UiBinder<HTMLPanel, PowerBarAccountSettingsViewImpl> {}

    @UiField RadioButton _powerBarDisabled;
    @UiField RadioButton _powerBarEnabled;

    /**
     * Receives every setting change, including changes made through setPowerBarSetting.
     */
    private final PowerBarAccountSettingsViewPresenter _presenter;

    /**
     * Create a new view.
     */
    public PowerBarAccountSettingsViewImpl(final PowerBarAccountSettingsViewPresenter presenter) {
        _presenter = presenter;
        // The binder is created for each view here, not held in a shared static field.
        final PowerBarAccountSettingsViewImplUIBinder uiBinder = GWT.create(PowerBarAccountSettingsViewImplUIBinder.class);

        initWidget(uiBinder.createAndBindUi(this));
    }

    @UiHandler("_powerBarDisabled")
    public void disablePowerBar(final ClickEvent event) {
        // Click handlers go through setPowerBarSetting so that the presenter is notified.
        setPowerBarSetting(false);
    }

    @UiHandler("_powerBarEnabled")
    public void enablePowerBar(final ClickEvent event) {
        setPowerBarSetting(true);
    }

    @Override
    public boolean getPowerBarSetting() {
        return _powerBarEnabled.getValue();
    }

    @Override
    public void setPowerBarSetting(final boolean isUsing) {
        // Both buttons are set explicitly, and false suppresses value-change events, so the
        // presenter call below is the only notification.
        _powerBarEnabled.setValue(isUsing, false);
        _powerBarDisabled.setValue(!isUsing, false);

        // Runs even when the value is unchanged. A presenter that calls setPowerBarSetting from
        // onOptionsChange would recurse without end.
        _presenter.onOptionsChange(isUsing);
    }

    @Override
    public Widget asWidget() {
        return this;
    }

}
