package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * The values of an HTML mail rendered by the mail service.
 */
public interface MailModel {

    /**
     * Every part of the mail model is required; none of these getters may return null.
     */
    @Nonnull
    String getSubject();

    @Nonnull
    MailReceiver getReceiver();

    @Nonnull
    HeaderMailModel getHeader();

    @Nonnull
    FooterMailModel getFooter();

    @Nonnull
    ThemeMailModel getTheme();
}
