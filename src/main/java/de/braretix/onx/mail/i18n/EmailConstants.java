package de.braretix.onx.mail.i18n;

import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

/**
 * Fixed texts of the mails (the templates read them by key).
 */
@Properties.KeyPrefix("Email/Constants/")
public interface EmailConstants extends DynamicPropertyMessages {
}
