/*
 * Shows the status of the mobile-device logout as one label from a UiBinder template, and the
 * presenter sets that label's text through setMobileDevicesStatusText.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.person.presentation.client.LogoutFromMobileDevicesPresenter;

public class LogoutFromMobileDevicesViewImpl extends Composite
    implements LogoutFromMobileDevicesPresenter.LogoutFromMobileDevicesView
{
    private static final LogoutFromMobileDevicesViewImplUIBinder UI_BINDER = GWT.create(LogoutFromMobileDevicesViewImplUIBinder.class);

    /**
     * UiBinder fills this field by its name from the template, so the field must stay non-private
     * and keep that name.
     */
    @UiField
    Label _mobileDevicesStatusText;

    public LogoutFromMobileDevicesViewImpl()
    {
        // Binding assigns _mobileDevicesStatusText, so the setter can only be used once the
        // constructor has finished.
        initWidget(UI_BINDER.createAndBindUi(this));
    }

    @Override
    public void setMobileDevicesStatusText(final String text)
    {
        _mobileDevicesStatusText.setText(text);
    }

    @UiTemplate("templates/LogoutFromMobileDevicesViewImpl.ui.xml")
    interface LogoutFromMobileDevicesViewImplUIBinder extends UiBinder<HTMLPanel, LogoutFromMobileDevicesViewImpl>
    {
    }
}
