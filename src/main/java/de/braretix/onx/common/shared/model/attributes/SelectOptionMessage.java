package de.braretix.onx.common.shared.model.attributes;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The text of one option of a selection attribute; the proxy is created with the option as dimension
 * (see EntityTranslationUtil#getDynamicOptionTranslationKey). Without translation the value itself is
 * shown.
 */
@Properties.KeyPrefix("SelectOption/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("SelectOptionMessage")
public interface SelectOptionMessage extends DynamicPropertyMessages {

    /**
     * Unlike in DynamicEntityAttributesMessages, the argument is the raw option string, not an
     * attribute id.
     */
    @Properties.DefaultValue("{0}")
    @Nonnull
    String name(String value);
}
