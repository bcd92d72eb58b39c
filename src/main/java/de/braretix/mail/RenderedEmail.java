/*
 * Holds an email rendered from a template: a plain-text part, an HTML part, their charset and the
 * attachments. All values are set in the constructor and only read afterwards.
 */
package de.braretix.mail;

import com.google.common.collect.ImmutableList;

import java.nio.charset.Charset;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An email rendered from a template: text and HTML part and the attachments.
 */
@ParametersAreNonnullByDefault
public final class RenderedEmail {

    private final String _textPart;
    private final String _htmlPart;
    private final Charset _charset;
    private final ImmutableList<EmailAttachment> _attachments;

    public RenderedEmail(final String textPart, final String htmlPart, final Charset charset,
            final List<EmailAttachment> attachments) {
        _textPart = textPart;
        _htmlPart = htmlPart;
        _charset = charset;
        // The copy is immutable and independent of later changes to the caller's list; Guava
        // rejects null elements, so a list holding null fails here.
        _attachments = ImmutableList.copyOf(attachments);
    }

    @Nonnull
    public String getTextPart() {
        return _textPart;
    }

    @Nonnull
    public String getHtmlPart() {
        return _htmlPart;
    }

    @Nonnull
    public Charset getCharset() {
        return _charset;
    }

    @Nonnull
    public ImmutableList<EmailAttachment> getAttachments() {
        return _attachments;
    }
}
