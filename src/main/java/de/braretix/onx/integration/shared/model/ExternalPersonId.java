package de.braretix.onx.integration.shared.model;

import javax.annotation.Nonnull;

/**
 * Id of a person in an external system, e.g. the user name in Confluence.
 */
public final class ExternalPersonId extends AbstractExternalId {

    private static final long serialVersionUID = 1L;

    /**
     * Used only by serialization.
     */
    @Deprecated
    ExternalPersonId() {
    }

    /**
     * A null id throws; equal only to ExternalPersonIds with the same string.
     */
    public ExternalPersonId(@Nonnull final String id) {
        super(id);
    }
}
