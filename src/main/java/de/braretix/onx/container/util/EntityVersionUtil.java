package de.braretix.onx.container.util;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.model.IEntityVersion;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Helpers for entity versions.
 */
public final class EntityVersionUtil {

    private EntityVersionUtil() {
        // utility class
    }

    /**
     * The day the version expires (is archived); null when it does not expire.
     */
    @CheckForNull
    public static DateWithoutTimezone expirationDate(@Nonnull final IEntityVersion version) {
        // Goes through DateWithoutTimezone.clone instead of returning the version's own date
        // object.
        return DateWithoutTimezone.clone(version.getExpirationDate());
    }
}
