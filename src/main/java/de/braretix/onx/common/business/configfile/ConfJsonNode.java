/*
 * Base for JSON values read from a configuration file: callers ask for the kind they need and
 * either get the node back typed or get a LoadConfigFileException pointing at the node's position.
 * Every assert method here throws, so a node passes one only where a subclass overrides it.
 */
package de.braretix.onx.common.business.configfile;

import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NumberNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A JSON value of the configuration file. The assert methods return the value as the expected kind
 * or throw a {@link LoadConfigFileException} with the position.
 */
public abstract class ConfJsonNode extends AbstractConfNode {

    /**
     * The position may be null for nodes that were not read from the file; the error message then
     * carries no location prefix.
     */
    protected ConfJsonNode(@Nullable final ConfFilePosition pos) {
        super(pos);
    }

    @Nonnull
    public MapNode assertMap() {
        throw unexpected("a map");
    }

    @Nonnull
    public ListNode assertList() {
        throw unexpected("a list");
    }

    @Nonnull
    public StringNode assertString() {
        throw unexpected("a string");
    }

    @Nonnull
    public NumberNode assertNumber() {
        throw unexpected("a number");
    }

    @Nonnull
    public BooleanNode assertBoolean() {
        throw unexpected("a boolean");
    }

    /**
     * Returns rather than throws so each caller can write throw unexpected(...), which the
     * compiler accepts as ending the method without a return value. With the position
     * file.conf:3:7, a failed assertMap gives "file.conf:3:7 - Expected a map, but got: " followed
     * by this node's toString().
     */
    @Nonnull
    private LoadConfigFileException unexpected(@Nonnull final String expected) {
        return new LoadConfigFileException(getPos(), "Expected " + expected + ", but got: " + this);
    }
}
