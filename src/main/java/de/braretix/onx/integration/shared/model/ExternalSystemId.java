package de.braretix.onx.integration.shared.model;

import javax.annotation.Nonnull;

/**
 * Id of an external system that knows persons by its own ids (configured per system, e.g. "confluence").
 */
public final class ExternalSystemId extends AbstractExternalId {

    private static final long serialVersionUID = 1L;

    /**
     * Used only by serialization.
     */
    @Deprecated
    ExternalSystemId() {
    }

    /**
     * A null id throws; never equal to an ExternalPersonId with the same string.
     */
    public ExternalSystemId(@Nonnull final String id) {
        super(id);
    }
}
