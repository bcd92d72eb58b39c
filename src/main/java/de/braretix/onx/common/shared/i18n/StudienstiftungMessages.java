/*
 * Declares two English fallback messages for failed account lookups, keyed under the
 * Studienstiftung messages prefix and registered as a dynamic dictionary.
 */
package de.braretix.onx.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix("/Studienstiftung/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("StudienstiftungMessages")
public interface StudienstiftungMessages extends DynamicPropertyMessages {

    /**
     * Covers a different case from accountInactive: here no account matches the given address at
     * all.
     */
    @Properties.DefaultValue("The email address you provided does not match any address known in our database. Please contact the support team.")
    @Nonnull
    String unknownAccount();

    @Properties.DefaultValue("The account associated with this email address is inactive. Please contact the support team.")
    @Nonnull
    String accountInactive();

}
