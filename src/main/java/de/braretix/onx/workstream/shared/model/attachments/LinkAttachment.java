package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A link attached to a workstream message.
 */
public abstract class LinkAttachment extends Attachment {

    private static final long serialVersionUID = 1L;

    private LinkId _id;

    private String _url;

    private String _rawTitle;

    /**
     * Infrastructure constructor.
     */
    protected LinkAttachment() {
    }

    /**
     * id is null for a link not saved yet. url must not be null, because getUrl and getTitle
     * return it.
     */
    protected LinkAttachment(@Nullable final LinkId id, @Nonnull final String url, @Nullable final String rawTitle) {
        _id = id;
        _url = url;
        _rawTitle = rawTitle;
    }

    @Override
    @CheckForNull
    public LinkId getId() {
        return _id;
    }

    public void setId(@Nonnull final LinkId id) {
        _id = id;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    /**
     * @return the title as it was given, null if there is none
     */
    @CheckForNull
    public String getRawTitle() {
        return _rawTitle;
    }

    /**
     * @return the title to show: the given title, or else the link itself
     */
    @Nonnull
    public String getTitle(@Nonnull final LocalizedMessages messages) {
        // A blank title, such as spaces only, counts as none. A title that is not blank is
        // returned untrimmed.
        if (_rawTitle != null && !_rawTitle.trim().isEmpty()) {
            return _rawTitle;
        }
        // Subclasses change this fallback through getUrlForDisplay.
        return getUrlForDisplay();
    }

    /**
     * @return the link as it is shown when there is no title
     */
    @Nonnull
    protected String getUrlForDisplay() {
        return _url;
    }
}
