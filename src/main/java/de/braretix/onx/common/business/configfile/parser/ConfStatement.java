package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A statement of the configuration file; it adds itself to the file it belongs to.
 */
public abstract class ConfStatement extends AbstractConfNode {

    /**
     * The position may be null; it is passed to the node unchanged.
     */
    protected ConfStatement(@Nullable final ConfFilePosition pos) {
        super(pos);
    }

    /**
     * Adds this statement to the file.
     */
    public abstract void addTo(@Nonnull ConfFileNode n);
}
