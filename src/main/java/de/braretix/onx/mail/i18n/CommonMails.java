package de.braretix.onx.mail.i18n;

import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

/**
 * Texts shared by the mail templates (the templates read them by key).
 */
@Properties.KeyPrefix("Email/CommonMails/")
public interface CommonMails extends DynamicPropertyMessages {
}
