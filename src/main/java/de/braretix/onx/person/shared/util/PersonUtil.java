package de.braretix.onx.person.shared.util;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks the settings that hide person fields or restrict their modification. A field is covered
 * by such a setting when the setting names the field itself, or one of the wildcards given for the
 * check (e.g. "person.*" for all person fields).
 */
public final class PersonUtil {

    /**
     * Static checks only; never instantiated.
     */
    private PersonUtil() {
    }

    /**
     * @param fieldId the field, e.g. "person.email"
     * @param hiddenFields the hidden fields of the settings
     * @param additionalWildcards entries that hide the field as well, e.g. "person.*"
     * @return true if the field is hidden
     */
    public static boolean isHidden(@Nonnull final String fieldId, @Nonnull final Collection<String> hiddenFields,
            @Nonnull final String... additionalWildcards) {
        return isCovered(fieldId, hiddenFields, additionalWildcards);
    }

    /**
     * @param fieldId the field, e.g. "person.email"; null to ask only whether a wildcard restricts
     *            all fields
     * @param restrictedFields the modification restricted fields of the settings
     * @param additionalWildcards entries that restrict the field as well, e.g. "person.*"
     * @return true if the field may not be modified
     */
    public static boolean isRestricted(@Nullable final String fieldId, @Nonnull final Collection<String> restrictedFields,
            @Nonnull final String... additionalWildcards) {
        return isCovered(fieldId, restrictedFields, additionalWildcards);
    }

    /**
     * Example: settings {"person.*"}, field "person.email" and wildcard "person.*" give true;
     * without the wildcard argument the result is false, since the field itself is not listed.
     */
    private static boolean isCovered(@Nullable final String fieldId, final Collection<String> settings, final String... wildcards) {
        // A null field skips the exact match, so only the wildcards can cover it; with no
        // wildcards given, the result is false.
        if (fieldId != null && settings.contains(fieldId)) {
            return true;
        }
        for (final String wildcard : wildcards) {
            if (settings.contains(wildcard)) {
                return true;
            }
        }
        return false;
    }
}
