/*
 * Shows a popup with the license's domains, expiry and user-seat figures. The constructor binds
 * the template, then turns missing or unlimited values into localized wording before writing each
 * label.
 */
package com.ellebex.toro.admin.presentation.ui;

import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.license.shared.model.LicenseInfo;

public class LicenseInfoPopup extends MessagePopup {

    /**
     * The template supplies the five labels below, matched to the fields by name.
     */
    @UiTemplate("templates/LicenseInfo.ui.xml")
    interface LicenseInfoPopupUIBinder extends UiBinder<HTMLPanel, LicenseInfoPopup> {
    }

    private static final LicenseInfoPopupUIBinder UI_BINDER = GWT.create(LicenseInfoPopupUIBinder.class);

    @UiField
    Label _domains;
    @UiField
    Label _expiry;
    @UiField
    Label _totalUserLicense;
    @UiField
    Label _usedUserLicense;
    @UiField
    Label _remainingUserLicense;

    /**
     * Every label is filled once here; nothing updates the popup afterwards.
     */
    public LicenseInfoPopup(final LicenseInfo licenseInfo, final ClientFactory clientFactory) {
        super(false, true);

        setType(2);

        // Binding must come first because it fills the @UiField labels, which are null until then.
        setContent(UI_BINDER.createAndBindUi(this));

        final AdministrationMessages administrationMessages = clientFactory.localizedMessages().administration();

        // A null domain string marks the license as absent and shows the unlicensed message
        // instead.
        final boolean hasValidLicense = licenseInfo.getDomains() != null;
        final String domains = hasValidLicense ? licenseInfo.getDomains() : administrationMessages.unlicensed();

        final DateWithoutTimezone expiry = licenseInfo.getExpiry();
        // A missing expiry date is shown as unlimited rather than formatted.
        final String formattedExpirationDate = expiry != null ? clientFactory.dateFormatter().formatDate(expiry) : administrationMessages.licenseUnlimited();

        // Integer.MAX_VALUE marks an unlimited seat count, which turns both total and remaining
        // into the unlimited text.
        final boolean unlimitedUserLicense = licenseInfo.getMaxUserLicense() == Integer.MAX_VALUE;
        final String totalUserLicense = unlimitedUserLicense ? administrationMessages.licenseUnlimited() : String.valueOf(licenseInfo.getMaxUserLicense());
        // For example, with a maximum of 50 and 12 used, the remaining figure is 38.
        final String remainingUserLicense = unlimitedUserLicense ? administrationMessages.licenseUnlimited() : String.valueOf(licenseInfo.getMaxUserLicense() - licenseInfo.getUsedUserLicense());

        _domains.setText(administrationMessages.licenseForDomains(domains));
        _expiry.setText(administrationMessages.licenseExpirationDate(formattedExpirationDate));
        _totalUserLicense.setText(administrationMessages.totalUserLicense(totalUserLicense));
        // The used count is always shown as a number, even when seats are unlimited.
        _usedUserLicense.setText(administrationMessages.usedUserLicense(licenseInfo.getUsedUserLicense()));
        _remainingUserLicense.setText(administrationMessages.remainingUserLicense(remainingUserLicense));
    }
}
