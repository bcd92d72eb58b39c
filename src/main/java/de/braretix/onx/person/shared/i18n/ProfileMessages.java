package de.braretix.onx.person.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts with arguments of profiles and account settings; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Profile/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("ProfileMessages")
public interface ProfileMessages extends DynamicPropertyMessages {

    /**
     * @param arg0 the link (HTML) to the profile of the person who gets the admin rights
     */
    @Nonnull
    @Properties.DefaultValue("The admin rights of these entities will be transferred to {0}.")
    String adminRightsWillBeTransferredTo(String arg0);

    @Nonnull
    @Properties.DefaultValue("Do you really want to block the profile of {0}?")
    String blockProfileQuestion(String arg0);

    @Nonnull
    @Properties.DefaultValue("Do you really want to delete the account of {0}?")
    String deleteAccountQuestion(String arg0);

    @Nonnull
    @Properties.DefaultValue("Do you really want to unblock the profile of {0}?")
    String unblockProfileQuestion(String arg0);

    /**
     * This is the singular form, with no argument.
     */
    @Nonnull
    @Properties.DefaultValue("1 user selected")
    String oneUserSelected();

    /**
     * The count fills {0}, e.g. 3 gives "3 users selected"; for exactly one user oneUserSelected
     * gives the singular text.
     */
    @Nonnull
    @Properties.DefaultValue("{0} users selected")
    String xUsersSelected(int arg0);
}
