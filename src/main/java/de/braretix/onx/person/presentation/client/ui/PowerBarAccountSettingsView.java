package de.braretix.onx.person.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View for the power bar account settings.
 */
@ParametersAreNonnullByDefault
public interface PowerBarAccountSettingsView extends IsWidget {
    /**
     * The presenter for the view.
     */
    public interface PowerBarAccountSettingsViewPresenter {
        /**
         * Change of power bar account setting.
         * @param isUsing the new value of the setting
         */
        void onOptionsChange(boolean isUsing);
    }

    /**
     * Get the current power bar plugin setting.
     * @return the current option
     */
    boolean getPowerBarSetting();

    /**
     * Set the power bar plugin property.
     * @param isUsing the new option
     */
    void setPowerBarSetting(boolean isUsing);
}
