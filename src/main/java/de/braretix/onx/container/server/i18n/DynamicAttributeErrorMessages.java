package de.braretix.onx.container.server.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

/**
 * The dictionary of the error messages of the validation of dynamic attributes. The validators
 * address its keys by name (from the configuration of the attributes); the dictionary is registered
 * by the I18nService so the keys can be translated.
 */
@Properties.KeyPrefix("Entity/DynamicAttributeErrors/")
@DynamicI18n.DynamicI18nDictionaryName("DynamicAttributeErrorMessages")
public interface DynamicAttributeErrorMessages extends DynamicPropertyMessages {
}
