/*
 * Holds only an optional id and a url, and dispatches to the visitor's external-link overload.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A link to a page outside the platform.
 */
public class ExternalLinkAttachment extends LinkAttachment {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    ExternalLinkAttachment() {
    }

    public ExternalLinkAttachment(@Nullable final LinkId id, @Nonnull final String url) {
        // The raw title is always null here, so getTitle falls back to getUrlForDisplay and shows
        // the url unchanged.
        super(id, url, null);
    }

    @Override
    public <T> T accept(@Nonnull final AttachmentVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
