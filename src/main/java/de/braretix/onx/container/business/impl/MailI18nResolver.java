package de.braretix.onx.container.business.impl;

import de.braretix.onx.mail.business.MailTemplateContext;

import javax.annotation.Nonnull;

/**
 * Gives the localized parts of a mail to the members of an entity, per locale of the receivers.
 *
 * @see de.braretix.onx.container.business.EntityMemberNotificationService.MailI18nResolver
 */
public interface MailI18nResolver {

    /**
     * @return the subject of the mail in the locale
     */
    @Nonnull
    String getSubject(@Nonnull String locale);

    /**
     * Adds the texts of the locale to the template context of the mail.
     */
    void addI18nDependedContextAttribute(@Nonnull String locale, @Nonnull MailTemplateContext ctx);
}
