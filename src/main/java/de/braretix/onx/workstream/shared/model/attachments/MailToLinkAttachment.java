/*
 * Holds a mailto link whose displayed title is the bare address instead of the full url.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A mailto link.
 */
public class MailToLinkAttachment extends LinkAttachment {

    private static final long serialVersionUID = 1L;

    private static final String MAILTO = "mailto:";

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    MailToLinkAttachment() {
    }

    public MailToLinkAttachment(@Nullable final LinkId id, @Nonnull final String url) {
        // No raw title is kept, so getTitle always falls back to getUrlForDisplay below.
        super(id, url, null);
    }

    /**
     * Shows the mail address without the "mailto:".
     */
    @Override
    protected String getUrlForDisplay() {
        final String url = getUrl();
        // The prefix test ignores case, but the substring is cut from the unchanged url. So
        // "MAILTO:name" is shown as "name", and a url without the prefix is shown whole.
        return url.toLowerCase().startsWith(MAILTO) ? url.substring(MAILTO.length()) : url;
    }

    @Override
    public <T> T accept(@Nonnull final AttachmentVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
