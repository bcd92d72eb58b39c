package de.braretix.onx.mail.business;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A mail to one recipient with a text and an HTML part.
 */
@ParametersAreNonnullByDefault
public class MailHtmlMessageBean extends MailMessageBean {

    private final String _html;

    public MailHtmlMessageBean(final String recipient, final String subject, final String text, final String html) {
        super(recipient, subject, text);
        _html = html;
    }

    @Nonnull
    public String getHtml() {
        return _html;
    }
}
