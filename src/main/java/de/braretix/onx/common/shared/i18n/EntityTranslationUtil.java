package de.braretix.onx.common.shared.i18n;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Builds the key parts (dimensions) of the translations that are specific to an entity type, its
 * dynamic attributes, their options and its status.
 */
public final class EntityTranslationUtil {

    private static final String SEPARATOR = "/";

    private EntityTranslationUtil() {
        // utility class
    }

    /**
     * @return the key part of the entity type, e.g. {@code GROUP}
     */
    @Nonnull
    public static String getEntityTypeKeyPart(@Nonnull final EntityType entityType) {
        return entityType.getName();
    }

    /**
     * @return the key part of a dynamic attribute of the entity type, e.g. {@code GROUP/prio}
     */
    @Nonnull
    public static String getEntityTypeAttributesKeyPart(@Nonnull final EntityType entityType,
            @Nonnull final DynamicAttributeId attributeId) {
        return getEntityTypeKeyPart(entityType) + SEPARATOR + attributeId.getId();
    }

    /**
     * @return the key part of an option of a selection attribute, e.g. {@code GROUP/prio/values/high}
     */
    @Nonnull
    public static String getDynamicOptionTranslationKey(@Nonnull final EntityType entityType,
            @Nonnull final DynamicAttributeId attributeId, @Nonnull final String value) {
        // The option value is appended as it is. A value containing "/" adds further key levels,
        // for example GROUP/prio/values/a/b.
        return getEntityTypeAttributesKeyPart(entityType, attributeId) + SEPARATOR + "values" + SEPARATOR + value;
    }

    /**
     * @return the key part of a status of the entity type: the status' i18n key (type and status name,
     *         e.g. {@code GROUP.OPEN}), under which I18nServiceImpl registers the status texts
     */
    @Nonnull
    public static String getEntityTypeStatusKeyPart(@Nonnull final EntityType entityType, @Nonnull final EntityStatus status) {
        final String i18nKey = status.getI18nKey();
        // Without an i18n key of its own, the status falls back to type name, dot and status name,
        // such as GROUP.OPEN. This form uses a dot, not the "/" separator of the other key parts.
        return i18nKey != null ? i18nKey : entityType.getName() + "." + status.getName();
    }
}
