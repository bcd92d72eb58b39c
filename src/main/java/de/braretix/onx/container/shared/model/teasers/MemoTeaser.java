package de.braretix.onx.container.shared.model.teasers;

import javax.annotation.Nonnull;

/**
 * A teaser like a memo note: in a color, with an icon and a description that is collapsed after a
 * number of characters.
 */
public final class MemoTeaser implements TeaserType {

    private static final long serialVersionUID = 1L;

    /**
     * Not final because the serialization constructor leaves the fields unset.
     */
    private String _color;
    private String _icon;
    private int _collapsedDescriptionLength;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    private MemoTeaser() {
        // For serialization
    }

    /**
     * Color and icon must not be null, because equals, hashCode and toString use them. The length
     * is not checked, so zero or negative values are kept as given.
     */
    public MemoTeaser(@Nonnull final String color, @Nonnull final String icon, final int collapsedDescriptionLength) {
        _color = color;
        _icon = icon;
        _collapsedDescriptionLength = collapsedDescriptionLength;
    }

    /**
     * @return the background color (CSS)
     */
    @Nonnull
    public String getColor() {
        return _color;
    }

    /**
     * @return the url of the icon
     */
    @Nonnull
    public String getIcon() {
        return _icon;
    }

    /**
     * @return the number of characters of the description shown before it is expanded
     */
    public int getCollapsedDescriptionLength() {
        return _collapsedDescriptionLength;
    }

    @Override
    public <T> T accept(@Nonnull final TeaserTypeVisitor<T> visitor) {
        // Passes itself so the visitor can read color, icon and length.
        return visitor.visitMemoTeaser(this);
    }

    @Override
    public int hashCode() {
        // With color hash c, icon hash i and length n the result is (31c + i) * 31 + n. Two
        // teasers that differ only by lengths 1 and 2 therefore get hashes that differ by 1. The
        // hash uses the same three fields as equals.
        return (31 * _color.hashCode() + _icon.hashCode()) * 31 + _collapsedDescriptionLength;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MemoTeaser)) {
            return false;
        }
        final MemoTeaser other = (MemoTeaser) obj;
        return _color.equals(other._color) && _icon.equals(other._icon)
                && _collapsedDescriptionLength == other._collapsedDescriptionLength;
    }

    @Override
    public String toString() {
        return "MemoTeaser[" + _color + ", " + _icon + ", " + _collapsedDescriptionLength + "]";
    }
}
