package de.braretix.onx.common.business.configfile;

import javax.annotation.CheckForNull;

/**
 * A part of the configuration file.
 */
public interface ConfNode {

    /**
     * @return where the part starts, null for parts that were not read from the file
     */
    @CheckForNull
    ConfFilePosition getPos();
}
