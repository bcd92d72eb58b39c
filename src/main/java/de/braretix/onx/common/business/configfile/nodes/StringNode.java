package de.braretix.onx.common.business.configfile.nodes;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A string of the configuration file; equal to every string node of the same value (so it can be the
 * key of a {@link MapNode} lookup).
 */
public final class StringNode extends ConfJsonNode {

    private final String _value;

    public StringNode(@Nullable final ConfFilePosition pos, @Nonnull final String value) {
        super(pos);
        _value = value;
    }

    /**
     * @return a string node without position, e.g. a key to look up
     */
    @Nonnull
    public static StringNode create(@Nonnull final String value) {
        // Without a position, the node is meant for lookups and messages, not for error locations.
        return new StringNode(null, value);
    }

    @Nonnull
    public String getValue() {
        return _value;
    }

    @Override
    public StringNode assertString() {
        return this;
    }

    @Override
    public int hashCode() {
        // hashCode and equals both use only the value and ignore the position. They must stay
        // consistent for MapNode lookups and hash collections.
        return _value.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof StringNode && _value.equals(((StringNode) obj)._value);
    }

    @Override
    public String toString() {
        // The value is wrapped in quotes as it is; quotes inside it are printed unchanged.
        return "\"" + _value + "\"";
    }
}
