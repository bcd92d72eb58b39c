package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A link to a page of the platform, possibly to an item.
 */
public class InternalLinkAttachment extends LinkAttachment {

    private static final long serialVersionUID = 1L;

    private GlobalId _linkedItemId;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    InternalLinkAttachment() {
    }

    /**
     * @param linkedItemId
     *          the item the link points to, null if it points to no item
     */
    public InternalLinkAttachment(@Nullable final LinkId id, @Nonnull final String url, @Nullable final String title,
            @Nullable final GlobalId linkedItemId) {
        super(id, url, title);
        // Null when the link points to a page rather than to an item.
        _linkedItemId = linkedItemId;
    }

    /**
     * @return the item the link points to, null if it points to no item
     */
    @CheckForNull
    public GlobalId getLinkedItemId() {
        return _linkedItemId;
    }

    /**
     * @return the history token of the link, i.e. the part after the "#"
     */
    @Nonnull
    public String getUrlCleaned() {
        final String url = getUrl();
        final int hash = url.indexOf('#');
        // Only the first "#" counts, e.g. "a/b#x" yields "x". Without "#" the whole url is
        // returned, e.g. "a/b" stays "a/b".
        return hash >= 0 ? url.substring(hash + 1) : url;
    }

    @Override
    public <T> T accept(@Nonnull final AttachmentVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
