package de.braretix.onx.common.business.configfile;

import javax.annotation.Nullable;

/**
 * Base of the parts of the configuration file; keeps the position.
 */
public abstract class AbstractConfNode implements ConfNode {

    @Nullable
    private final ConfFilePosition _pos;

    /**
     * pos may be null for nodes not read from the file; getPos then returns null as well.
     */
    protected AbstractConfNode(@Nullable final ConfFilePosition pos) {
        _pos = pos;
    }

    @Override
    public ConfFilePosition getPos() {
        return _pos;
    }
}
