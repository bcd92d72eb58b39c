/*
 * Holds the parsed elements of a list in file order together with the list's position. The node
 * can be iterated directly, and assertList returns the node itself.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A list of the configuration file.
 */
public final class ListNode extends ConfJsonNode implements Iterable<ConfJsonNode> {

    private final ImmutableList<ConfJsonNode> _elements;

    public ListNode(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableList<ConfJsonNode> elements) {
        super(pos);
        _elements = elements;
    }

    @Nonnull
    public ImmutableList<ConfJsonNode> getElements() {
        return _elements;
    }

    @Override
    public Iterator<ConfJsonNode> iterator() {
        // The iterator comes from an immutable list, so it cannot remove elements.
        return _elements.iterator();
    }

    @Override
    public ListNode assertList() {
        return this;
    }

    @Override
    public String toString() {
        // Prints like the list itself, each element through its own toString, e.g. [true, 1].
        return _elements.toString();
    }
}
