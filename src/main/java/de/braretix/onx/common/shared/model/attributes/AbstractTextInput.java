package de.braretix.onx.common.shared.model.attributes;

import javax.annotation.Nonnull;

/**
 * A free text input with a range of allowed lengths.
 */
public abstract class AbstractTextInput implements Input {

    /**
     * Up to 255 characters, none required.
     */
    public static final Range DEFAULT_RANGE = new Range(0, Long.valueOf(255));

    private static final long serialVersionUID = 1L;

    /**
     * Null only after the serialization constructor, until deserialization fills it; the other
     * constructor stores the given range.
     */
    private Range _range;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected AbstractTextInput() {
        // For serialization
    }

    /**
     * The range counts characters, not values, e.g. DEFAULT_RANGE allows 0 to 255.
     */
    protected AbstractTextInput(@Nonnull final Range range) {
        _range = range;
    }

    /**
     * @return the allowed number of characters
     */
    @Nonnull
    public Range getRange() {
        return _range;
    }
}
