package de.braretix.onx.ada.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.IdParseException;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Id of an app configured in the administration ("APP,&lt;uuid&gt;").
 */
public class AdaAppId extends AbstractUUIDBasedId {

    public static final String APP_PREFIX = "APP,";

    private static final long serialVersionUID = 1L;

    /**
     * Used only by serialization.
     */
    @Deprecated
    public AdaAppId() {
    }

    public AdaAppId(@Nonnull final UUID id) {
        super(id);
    }

    /**
     * Parses "APP,&lt;uuid&gt;" or a bare UUID.
     *
     * @throws IdParseException if the value is no app id
     */
    @Nonnull
    public static AdaAppId parse(@Nonnull final String value) {
        final String trimmed = value.trim();
        try {
            // Only the exact upper-case prefix "APP," is stripped. Input such as "app,<uuid>"
            // reaches UUID.fromString whole and fails.
            return new AdaAppId(UUID.fromString(trimmed.startsWith(APP_PREFIX) ? trimmed.substring(APP_PREFIX.length()) : trimmed));
        } catch (final IllegalArgumentException e) {
            // UUID.fromString rejects malformed input with IllegalArgumentException; callers get
            // IdParseException instead.
            throw new IdParseException(e);
        }
    }

    @Override
    public String toString() {
        // The prefix is always written, so parse(toString()) yields the same UUID.
        return APP_PREFIX + getId();
    }
}
