/*
 * Immutable value for one plain text mail: recipient address, subject and body.
 * MailHtmlMessageBean extends it with an HTML body.
 */
package de.braretix.onx.mail.business;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A plain text mail to one recipient.
 */
@ParametersAreNonnullByDefault
public class MailMessageBean {

    private final String _recipient;
    private final String _subject;
    private final String _text;

    /**
     * No null checks run here; the non-null contract rests only on the package-level annotation.
     */
    public MailMessageBean(final String recipient, final String subject, final String text) {
        _recipient = recipient;
        _subject = subject;
        _text = text;
    }

    /**
     * Address of the recipient.
     */
    @Nonnull
    public String getRecipient() {
        return _recipient;
    }

    @Nonnull
    public String getSubject() {
        return _subject;
    }

    @Nonnull
    public String getText() {
        return _text;
    }

    @Override
    public String toString() {
        // Leaves out the body, so log output shows only the address and the subject.
        return MoreObjects.toStringHelper(this).add("recipient", _recipient).add("subject", _subject).toString();
    }
}
