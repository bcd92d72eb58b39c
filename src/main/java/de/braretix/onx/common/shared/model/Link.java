package de.braretix.onx.common.shared.model;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A link: its text, its target address and the window it opens in.
 */
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _text;

    private String _href;

    private String _target;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected Link() {
        // For serialization
    }

    public Link(@Nullable final String text, @Nullable final String href) {
        this(text, href, null);
    }

    /**
     * @param target the window to open the link in (e.g. "_blank"), null for the default
     */
    public Link(@Nullable final String text, @Nullable final String href, @Nullable final String target) {
        _text = text;
        _href = href;
        _target = target;
    }

    @CheckForNull
    public String getText() {
        return _text;
    }

    /**
     * @return the text, or the address if the link has no text, or the default if it has neither
     */
    public String getTextOrHref(@Nullable final String defaultValue) {
        // Text of only spaces counts as missing, and so does such an address; e.g. text "  " with
        // address "/x" gives "/x".
        if (_text != null && _text.trim().length() > 0) {
            return _text;
        }
        return _href != null && _href.trim().length() > 0 ? _href : defaultValue;
    }

    /**
     * @return the address, null for a link that only shows its text
     */
    @CheckForNull
    public String getHref() {
        return _href;
    }

    /**
     * @return the address, "" for null
     */
    @Nonnull
    public String getHrefOrEmpty() {
        return _href == null ? "" : _href;
    }

    /**
     * Changes the hash, so a link must not be changed while it is a key of a hash map or set.
     */
    public void setHref(@Nullable final String href) {
        _href = href;
    }

    @CheckForNull
    public String getTarget() {
        return _target;
    }

    @Override
    public int hashCode() {
        // The target is left out of the hash but compared in equals; this stays consistent because
        // equal links still have equal text and address.
        return (_text == null ? 0 : _text.hashCode()) * 31 + (_href == null ? 0 : _href.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final Link other = (Link) obj;
        return (_text == null ? other._text == null : _text.equals(other._text))
            && (_href == null ? other._href == null : _href.equals(other._href))
            && (_target == null ? other._target == null : _target.equals(other._target));
    }

    @Override
    public String toString() {
        // The target is not printed.
        return "Link[" + _text + " -> " + _href + "]";
    }
}
