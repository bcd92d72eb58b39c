package de.braretix.onx.person.shared.model.startpage;

import javax.annotation.Nonnull;

/**
 * The configuration of one start page component.
 */
public interface StartpageComponentConf {

    /**
     * Never null; it tells which kind of component this configuration is for.
     */
    @Nonnull
    StartpageComponentType getType();
}
