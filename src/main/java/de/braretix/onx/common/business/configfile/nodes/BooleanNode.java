/*
 * Wraps a parsed boolean literal together with its position in the file; assertBoolean returns the
 * node itself, so callers that expect a boolean get it without a cast.
 */
package de.braretix.onx.common.business.configfile.nodes;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A boolean of the configuration file.
 */
public final class BooleanNode extends ConfJsonNode {

    private final boolean _value;

    public BooleanNode(@Nullable final ConfFilePosition pos, final boolean value) {
        super(pos);
        _value = value;
    }

    @Nonnull
    public Boolean getValue() {
        // Boxes the primitive for callers that need a Boolean; Boolean.valueOf reuses its two
        // shared constants.
        return Boolean.valueOf(_value);
    }

    @Override
    public BooleanNode assertBoolean() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(_value);
    }
}
