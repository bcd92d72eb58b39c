/*
 * Declares one subject text per kind of server mail, read under the "Email/Messages/" key prefix.
 * Each default text puts the site title at {0}, and the two methods that take a second argument
 * put it at {1}.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Subjects of the mails the server sends.
 */
@Properties.KeyPrefix("Email/Messages/")
public interface EmailMessages extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("{0}: activate your account")
    String activationLinkSubject(String siteTitle);

    @Nonnull
    @Properties.DefaultValue("{0}: welcome")
    String registrationSubject(String siteTitle);

    @Nonnull
    @Properties.DefaultValue("{0}: set a new password")
    String passwordResetSubject(String siteTitle);

    @Nonnull
    @Properties.DefaultValue("{0}: confirm your new email address")
    String newEmailActivationSubject(String siteTitle);

    /**
     * Takes two arguments: the site title fills {0} and the entity's name fills {1}.
     */
    @Nonnull
    @Properties.DefaultValue("{0}: your request to join {1} was accepted")
    String joinRequestAcceptedSubject(String siteTitle, String entityName);

    @Nonnull
    @Properties.DefaultValue("{0}: unread chat messages")
    String chatMailSubject(String siteTitle);

    @Nonnull
    @Properties.DefaultValue("{0}: import finished")
    String importResultSubject(String siteTitle);

    @Nonnull
    @Properties.DefaultValue("{0}: import failed")
    String importFailedSubject(String siteTitle);

    /**
     * The blocked user's name goes into {1}, after the site title in {0}.
     */
    @Nonnull
    @Properties.DefaultValue("{0}: the user {1} was blocked")
    String userBlockedSubject(String siteTitle, String userName);
}
