package de.braretix.onx.person.presentation.client;

/**
 * Set savebutton enabeled when caller has changes or disabeld when has no changes.
 * 
 */
public interface AccountSettingsSectionPresenter {

    /**
     * @param enable
     *            enables save button if a section has changes, when {@link AccountSettingsSection#hasChanges(boolean)} or disables if not
     */
    void enableSaveButton(boolean enable);

}
