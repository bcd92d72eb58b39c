package de.braretix.onx.common.shared.model.attributes;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The name of a dynamic attribute of an entity type; the proxy is created with the entity type and
 * attribute as dimension (see EntityTranslationUtil#getEntityTypeAttributesKeyPart), so every attribute
 * has its own text. Without translation the id of the attribute is shown.
 */
@Properties.KeyPrefix("DynamicEntityAttributes/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("DynamicEntityAttributesMessages")
public interface DynamicEntityAttributesMessages extends DynamicPropertyMessages {

    /**
     * The attribute id fills {0}, so changing this default changes the name shown for every
     * attribute without a translation.
     */
    @Properties.DefaultValue("{0}")
    @Nonnull
    String name(DynamicAttributeId attributeId);
}
