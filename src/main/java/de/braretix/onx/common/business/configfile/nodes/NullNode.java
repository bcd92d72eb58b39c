package de.braretix.onx.common.business.configfile.nodes;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;

import javax.annotation.Nullable;

/**
 * The null of the configuration file (a setting explicitly without value).
 */
public final class NullNode extends ConfJsonNode {

    /**
     * There is no value field; the node carries only its position.
     */
    public NullNode(@Nullable final ConfFilePosition pos) {
        super(pos);
    }

    @Override
    public String toString() {
        return "null";
    }
}
