/*
 * Declares the argument-free error texts shown to users, grouped under one key prefix and
 * dictionary name. Some are short labels, while others are full sentences with instructions such
 * as reloading the page. Each method is one entry with an English default.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Error texts.
 */
@Properties.KeyPrefix("Exception/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("ExceptionConstants")
public interface ExceptionConstants extends DynamicPropertyMessages {

    @Properties.DefaultValue("Account already exists")
    @Nonnull
    String accountAlreadyExists();

    @Properties.DefaultValue("Additional terms acceptance required")
    @Nonnull
    String additionalTermsAcceptanceRequired();

    @Properties.DefaultValue("Duplicate email")
    @Nonnull
    String duplicateEmail();

    /**
     * Both this entry and runAsyncOnUnavailable tell the user to reload the page.
     */
    @Properties.DefaultValue("The application has been updated. Please reload the page.")
    @Nonnull
    String incompatibleRemoteService();

    @Properties.DefaultValue("Invalid homepage url")
    @Nonnull
    String invalidHomepageUrl();

    @Properties.DefaultValue("The object does not exist (anymore).")
    @Nonnull
    String objectDoesntExist();

    @Properties.DefaultValue("A part of the application could not be loaded. Please reload the page.")
    @Nonnull
    String runAsyncOnUnavailable();

    @Properties.DefaultValue("An error occurred.")
    @Nonnull
    String serviceException();

    /**
     * stillAdminInEntites is the short label, and stillAdminInEntitiesHint below is the longer
     * explanation of the same situation.
     */
    @Properties.DefaultValue("Still admin in entites")
    @Nonnull
    String stillAdminInEntites();

    @Properties.DefaultValue("You are still an administrator of entities. Hand over the administration before you go on.")
    @Nonnull
    String stillAdminInEntitiesHint();

    /**
     * termsAcceptanceRequired and additionalTermsAcceptanceRequired are separate entries, so each
     * kind of terms gets its own text.
     */
    @Properties.DefaultValue("Terms acceptance required")
    @Nonnull
    String termsAcceptanceRequired();

    /**
     * valueEmpty and valueTooLarge are generic labels without arguments; the versions that name a
     * field are in ExceptionMessages.
     */
    @Properties.DefaultValue("Value empty")
    @Nonnull
    String valueEmpty();

    @Properties.DefaultValue("Value too large")
    @Nonnull
    String valueTooLarge();

    @Properties.DefaultValue("The password is wrong.")
    @Nonnull
    String wrongPasswordSupplied();


}
