package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;

import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A map of the configuration file; it keeps the order of its entries and may have a key more than
 * once.
 */
public final class MapNode extends ConfJsonNode {

    /**
     * Held as a list of entries rather than a Map, so that repeated keys and the file order
     * survive.
     */
    private final ImmutableList<Map.Entry<StringNode, ConfJsonNode>> _entries;

    public MapNode(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableList<Map.Entry<StringNode, ConfJsonNode>> entries) {
        super(pos);
        _entries = entries;
    }

    /**
     * @return the entries in the order of the file
     */
    @Nonnull
    public ImmutableList<Entry<StringNode, ConfJsonNode>> entryList() {
        return _entries;
    }

    /**
     * @return the values of the key in the order of the file; empty if the map does not have the key
     */
    @Nonnull
    public ImmutableList<ConfJsonNode> get(@Nonnull final StringNode key) {
        final ImmutableList.Builder<ConfJsonNode> result = ImmutableList.builder();
        for (final Map.Entry<StringNode, ConfJsonNode> e : _entries) {
            if (e.getKey().equals(key)) {
                result.add(e.getValue());
            }
        }
        return result.build();
    }

    @Override
    public MapNode assertMap() {
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder("{");
        for (final Map.Entry<StringNode, ConfJsonNode> e : _entries) {
            // A length above 1 means an entry already follows the "{", so a separator is due.
            // Example: {"a": 1, "b": true}.
            if (result.length() > 1) {
                result.append(", ");
            }
            result.append(e.getKey()).append(": ").append(e.getValue());
        }
        return result.append('}').toString();
    }
}
